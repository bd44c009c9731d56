/*
 * Shows a table of customers returned by the ACL.CUST.READ subroutine, lets the user tick
 * customers to exclude, and hands the ticked customer ids back as the pane's return value.
 * initContent builds the table, buttons and status bar, and frameOpened then calls display to fill
 * the table, so the table must exist before the frame opens. display reads the existing exclusion
 * list from attribute 8 of selectOptions and blanks that attribute before the call. Detail opens
 * customer maintenance for the selected row, and Save Exclusions collects the ticked ids and
 * closes the window.
 */
package com.obnedor.addon.accesslistutility;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.maintenance.entity.CustomerMaint;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class AccessListUtilityCustPreview extends ContentPane implements ActionListener {
	
    private static final Logger LOGGER = Logger.getLogger(AccessListUtilityCustPreview.class);
	
	// Display Items
	private EclipseTable table;
    /**
     * Options passed to the subroutine. Attribute 8 holds customer ids already excluded, which
     * pre-tick rows, and display overwrites it with a space.
     */
    private EDynArray selectOptions;

public AccessListUtilityCustPreview() {
       this(new EDynArray());
}

public AccessListUtilityCustPreview(EDynArray selectOptions) {
       this.selectOptions = selectOptions;
}

public void initContent() {
	
	GridBagConstraints gc = new GridBagConstraints();
	gc.anchor = GridBagConstraints.FIRST_LINE_START;
	gc.fill = GridBagConstraints.BOTH;
	gc.weightx = 1.0;
	gc.weighty = 1.0;
    gc.gridheight = 1;
    gc.gridwidth = 1;
	gc.gridx = 0;
	gc.gridy = 0;
	gc.insets = new Insets(5, 0, 0, 5);

	this.setLayout(new GridBagLayout());
  
	// The table row keeps weighty 1.0 and so takes all extra height. The button and status rows
	// set weighty 0 and keep their preferred height.
	add(buildCenterPanel(), gc);
    
	gc.gridy = 1;
	gc.weighty = 0;
	add(buildButtonPanel(), gc);

	// for status bar
	gc.gridy = 2;
	gc.weighty = 0;
	add(createStatusBar(), gc);
	
	setTitle("Access List Utility Customer Preview");
	
}

private Container buildCenterPanel() {
	
	// Column order matches the row fields after display inserts the exclude flag: field 1 is the
	// checkbox and fields 2 to 9 are the text columns. The customer id in field 10 has no column
	// and is kept as additional data.
	EclipseTableColumn[] cols = new EclipseTableColumn[9];
	cols[0] = TableColumnFactory.createCheckBoxColumn("Exclude", 10);
	cols[1] = TableColumnFactory.createReadOnlyColumn("Name",false, 35);
	cols[2] = TableColumnFactory.createReadOnlyColumn("Home Branch",false,5);
	cols[3] = TableColumnFactory.createReadOnlyColumn("Outside Sales",false,8);
	cols[4] = TableColumnFactory.createReadOnlyColumn("Inside Sales",false,8);
	cols[5] = TableColumnFactory.createReadOnlyColumn("City",false,20);
	cols[6] = TableColumnFactory.createReadOnlyColumn("State",false, 5);
	cols[7] = TableColumnFactory.createReadOnlyColumn("Zip Code",false, 10);
	cols[8] = TableColumnFactory.createReadOnlyColumn("Level",false, 11);
	table = new EclipseTable(cols, false);
	
	EMenuItem[] items = new EMenuItem[2];
	items[0] = new EMenuItem("Detail");
	items[0].addActionListener(this);
	items[0].setParentPane(this);
	items[1] = new EMenuItem("Save Exclusions");
	items[1].addActionListener(this);
	items[1].setParentPane(this);
	table.setPopupMenuItems(items, new boolean[] { false, true }); 
    
	return table.getScrollContainer();
}

private javax.swing.JPanel buildButtonPanel() {
	JPanel buttonPanel = new javax.swing.JPanel();
	// actionPerformed dispatches on the strings "Save Exclusions" and "Cancel", the same text
	// given to these buttons.
	EButton saveButton = new EButton("","Save Exclusions");
	saveButton.addActionListener(this);
	saveButton.setMnemonic('s');	
	buttonPanel.add(saveButton);

	EButton cancelButton = new EButton("","Cancel");
	cancelButton.addActionListener(this);
	cancelButton.setMnemonic('c');	
	buttonPanel.add(cancelButton);
	
	return buttonPanel;
}

private JPanel createStatusBar() {
	EclipseStatusBar sbar = new EclipseStatusBar();
	
	// The blank label with weight 1.0 fills the left of the bar, and the line info component gets
	// weight 0.25.
	sbar.add(new JLabel(), 10, 1.0);
	sbar.add(table.getLineInfoComponent(), 7, 0.25);
	return sbar;
}

public boolean hasExternalMenus() {
	return true;
}

public Component[] getExternalMenus() {
	EMenu[] menus = new EMenu[1];
	// File menu
	menus[0] = new EMenu("File", 'F');
	menus[0].addItem("Detail", KeyEvent.VK_E, KeyEvent.VK_E, this);
	menus[0].addItem("Save Exclusions", KeyEvent.VK_S, KeyEvent.VK_S, this);
	menus[0].addSeparator();
	menus[0].addItem("Exit", KeyEvent.VK_F9, KeyEvent.VK_F12, this);
	
	return menus;	
}

public void frameOpened(EclipseFrameEvent ev) {
	display();
}

private void display() {
	try {	
		EclipseSubroutine sbr = new EclipseSubroutine("ACL.CUST.READ", 3);
       
		// The exclusion ids are extracted before attribute 8 is blanked, so rows can still be
		// pre-ticked while the subroutine receives a space in that attribute.
		EDynArray excludeArray = selectOptions.raise(8,1);
		selectOptions.set(8, " ");
							
		sbr.setArg(2, selectOptions);
		sbr.call(); 				
        String errorMsg = sbr.getArg(0);
		// A non-empty error is shown, but the method still loads whatever arg 1 returned.
		if (!errorMsg.equals("")) {
			EclipseOptionPane.showErrorMessage("display", this, errorMsg);
		}        
		EDynArray displayData = new EDynArray(sbr.getArg(1));                
		
        for(int i=1; i<=displayData.dcount(); i++) {
			// field 9 holds the customer id until the exclude flag is inserted in front
			if( excludeArray.locate(displayData.toString(i, 9), 1) < 0)
               displayData.insert(i, 1, 0);
            else
               displayData.insert(i, 1, 1);
			
			// After the insert, the former field 8, the access level code, sits in field 9. Codes
			// 0 to 3 become labels, so "2" becomes "Review", and other numbers stay as they are. A
			// non-numeric code throws NumberFormatException, which the catch below handles by
			// closing the window.
			if (displayData.toString(i, 9).trim().length() > 0) {
				switch(Integer.parseInt(displayData.toString(i,9))) {
					case 0: displayData.set(i, 9, "No Access");
					break;
                    case 1: displayData.set(i, 9, "View Only");
					break;
                    case 2: displayData.set(i, 9, "Review");
					break;
                    case 3: displayData.set(i, 9, "Full Access");
					break;
				}            
			}
        }
			        
		table.setData(displayData);
		table.requestFocus();	
		
		// Table rows are 0-based and dynamic array fields are 1-based, hence i-1. Field 10 is the
		// customer id, shifted there by the inserted flag.
		int dct = displayData.dcount();	
		for (int i=1; i<=dct; i++)
			table.setAdditionalData("customerid",  displayData.toString(i,10),  i-1);
    
	} catch (Exception e ) {
		// Any failure, including a bad level code, is logged, reported with a generic message and
		// ends the window.
		LOGGER.error("Failed to complete call to subroutine RP.ACL.CUST.READ.", e);
		EclipseOptionPane.showErrorMessage("display", this, "Unable to load the customer list.");
		closeWindow();
	}
}

public void actionPerformed(ActionEvent ev) {
	String cmd = ev.getActionCommand();
	
	if (cmd.equals("Exit") || cmd.equals("Cancel"))
		closeWindow();
	else if (cmd.equals("Search"))
		table.doSearch(0);
	else if (cmd.equals("Detail"))
		detail();
    else if (cmd.equals("Save Exclusions"))
       {
        // The return value is set before closing. Cancel and Exit close without setting one.
        returnExclusions();
        closeWindow();
       }
}

private void detail() {
    int row = table.getSelectedRow();
	// With no selected row the index is negative and nothing opens.
	if (row < 0) return;	
	
	String customerid = table.getAdditionalData("customerid", row).toString();
	EclipseWindowController.showDialog(this, new CustomerMaint(customerid), true);	
}

private void returnExclusions()
   {  
	EDynArray returnIDs = new EDynArray();
		
	for(int row=0; row< table.getRowCount(); row++) {
	   // Column 0 is the exclude checkbox, and only rows whose value tests true contribute their
	   // stored customer id.
	   if( Tools.uniBoolean(table.getIDValueAt(row,0))) {
          returnIDs.append(table.getAdditionalData("customerid",row).toString());
		}
	}
		  
	// With no ticked rows the return value is the marker NO_VALUES_SELECTED. Otherwise it is the
	// ids in the dynamic array's string form.
	if(returnIDs.dcount() == 0) 
	      setReturnValue("NO_VALUES_SELECTED");
    else
	      setReturnValue(returnIDs.toString());
   }
}
