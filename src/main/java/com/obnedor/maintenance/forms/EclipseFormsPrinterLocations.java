/*
 * Lets the user choose which printer locations use the printer loaded in the shared
 * EclipseFormsPrinterSettings. Entries move from an available-locations table to an
 * assigned-locations table through the Add and Remove buttons. Each time the switch is selected,
 * wasSelected pulls the assigned, all-branch and current-branch lists from the settings object and
 * fills both tables, and the checkbox swaps the available list between branch and all. Add and
 * Remove only edit the assigned table and raise the changed flag. saveTable copies that table back
 * into the settings and saves it, either from the File menu's Save item or from the prompt shown
 * when the switch or window is left.
 */
package com.obnedor.maintenance.forms;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrame;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.maintenance.PrinterLocationMaintenance;
import com.obnedor.switcher.Switchable;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class EclipseFormsPrinterLocations extends Switchable implements ActionListener {

	/**
	 * Settings switch shared with the other printer switches; it supplies the location lists,
	 * tells whether a printer is loaded, asks the save question and performs the save.
	 */
	protected EclipseFormsPrinterSettings efps;
    
	protected EclipseFormsTypesTable formTable;
    protected EMenuItem saveMenuItem;
    
    protected EDynArray defaultSettings;
    protected EDynArray origDefaultSettings;
	protected EButton addButton;
	protected EButton removeButton;
	protected EclipseCheckBox locsToggle;
	protected EclipseTable availLocsTable;
	protected EclipseTable assignedLocsTable;
	/**
	 * Kept so the header can be retitled with the branch or "All" whenever the available list is
	 * swapped.
	 */
	protected EclipseTableColumn availLocsColumn;
	/**
	 * Lists read from efps on each selection; the toggle moves the available table between
	 * brPrinterLocs and allPrinterLocs without reading them again.
	 */
	protected EDynArray brPrinterLocs;
	protected EDynArray allPrinterLocs;
	protected EDynArray assignedPrinterLocs;
	
	protected static final long serialVersionUID=1L;
	   
    public EclipseFormsPrinterLocations(EclipseFormsPrinterSettings efps)
    {
        this.efps = efps;
        init();
    }
   
    public void init()
    {
    	// printer locations stuff
    	//Label
    	createPtrLocsLbl();
        // ptrLocsPanel is only set by createPtrLocsLbl just above, so that call has to stay before
        // this panel is filled.
        JPanel hdrPanel = new JPanel(new BorderLayout()); 
        hdrPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        hdrPanel.add(ptrLocsPanel, BorderLayout.WEST);
        // Add button and remove button
        addButton = new EButton(helpid + "addbutton", "Add >>");
        removeButton = new EButton(helpid + "removebutton", "<< Remove");
        addButton.setMnemonic('A');
        addButton.setActionCommand("Add");
        removeButton.setMnemonic('R');
        removeButton.setActionCommand("Remove");
        addButton.addActionListener(this);
        removeButton.addActionListener(this);
        // The buttons and the checkbox start disabled; wasSelected enables them once efps returns
        // a non-null assigned list.
        addButton.setEnabled(false);
        removeButton.setEnabled(false);
        JPanel buttonPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();
        gc.anchor = GridBagConstraints.CENTER;
        gc.gridy = 0; 
        gc.weightx = 1.0;
        gc.weighty = 0.0;
        buttonPanel.add(addButton, gc);
        gc.gridy++;
        buttonPanel.add(removeButton, gc);    
        // available locations table
    	createAvailLocsTable();
    	// assigned locations panel
    	createAssignLocsTable();
    	// locs toggle checkbox
    	locsToggle = new EclipseCheckBox("locsToggle", "Show All Locations");
    	locsToggle.setActionCommand("Toggle Locs");
    	locsToggle.setEnabled(false);
    	locsToggle.addActionListener(this);
    	
    	// main locations table panel
    	JPanel tblPanel = new JPanel(new GridBagLayout()); 
    	gc = Tools.createConstraints();
    	// On row 0 the two tables share all spare width and height, while the button column
    	// between them keeps its preferred size; the checkbox goes under the available table on
    	// row 1.
    	gc.fill = GridBagConstraints.BOTH;
    	gc.gridy = 0;       
    	// add the 3 columns
    	gc.weightx = 1.0;
    	gc.weighty = 1.0;
    	tblPanel.add(availLocsTable.getScrollContainer(), gc);
    	
    	gc.gridx++;
    	gc.weightx = 0.0;
    	gc.weighty = 0.0;
    	tblPanel.add(buttonPanel, gc);
    	
    	gc.gridx++;
    	gc.weightx = 1.0;
    	gc.weighty = 1.0;
    	tblPanel.add(assignedLocsTable.getScrollContainer(), gc);
    	
    	// toggle box 
    	gc.gridx = 0;
    	gc.gridy++;
    	gc.weightx = 0.0;
    	gc.weighty = 0.0;
    	tblPanel.add(locsToggle, gc);	
    	
    	// Main panel to house 
    	setLayout(new BorderLayout());
    	add(hdrPanel, BorderLayout.NORTH);
    	add(tblPanel, BorderLayout.CENTER);
    }
    
    private void createAvailLocsTable()
    {
    	availLocsTable = null;
    	
        EclipseTableColumn[] cols = new EclipseTableColumn[1];
        cols[0] = TableColumnFactory.createReadOnlyColumn("Available Locations", false);
        availLocsTable = new EclipseTable(cols, false, true, false);
        availLocsTable.setHelpID("availableLocsTable");
        availLocsTable.addTableInputChangeListener(getContentPane());
        availLocsTable.setVisibleRowCount(10);
        availLocsColumn = cols[0];
    }
   
    private void createAssignLocsTable()
    {
    	assignedLocsTable = null;
    	
        EclipseTableColumn[] cols = new EclipseTableColumn[1];
        cols[0] = TableColumnFactory.createReadOnlyColumn("Assigned Locations", false);
        assignedLocsTable = new EclipseTable(cols, false, true, false);
        assignedLocsTable.setHelpID("assignedTable");
        assignedLocsTable.addTableInputChangeListener(getContentPane());
        assignedLocsTable.setVisibleRowCount(10);
		// The assigned list starts empty here and is replaced from efps in wasSelected.
		assignedPrinterLocs = new EDynArray("");
    }
    
	
    protected JPanel ptrLocsPanel;
    private void createPtrLocsLbl() {
        // build the text to display
        String msg = "<html>"
                + "Select the location(s) that will use this printer. "
                + "To add a new printer location " + "<a href>click here</a>"
                + "</html>";
        ELabel hdr = new ELabel("", msg);
        hdr.addMouseListener(new MouseAdapter() {
            @Override public void mouseClicked(MouseEvent e) {
                // A single click anywhere on the label, not only on the link text, opens the
                // location maintenance window.
                if (e.getClickCount() == 1) {
                    openPlm();
                }
            }
        });
        ptrLocsPanel = new JPanel(new BorderLayout());
        ptrLocsPanel.add(hdr, BorderLayout.NORTH);
    }

    /**
     * Brings an already open PrinterLocationMaintenance window to the front instead of opening a
     * second one; otherwise it opens a new one with this switch's content pane as parent.
     */
    private void openPlm() {
        // open the PRINTER LOCATIONS window
        EclipseFrame[] fs = EclipseWindowController.getInstance().getOpenWindows();
        for (int i = 0; i < fs.length; i++) {
            if ((fs[i].getContentPane() instanceof PrinterLocationMaintenance)) {
                fs[i].toFront();
                return;
            }
        }
        PrinterLocationMaintenance plm = new PrinterLocationMaintenance();
        EclipseWindowController.createWindow(getContentPane(), plm);
    }
   

    @Override protected void wasSelected() {
    	// refresh locations
    	assignedPrinterLocs = efps.getAssignedPrinterLocs();   
    	// When efps returns no assigned list, both tables keep their previous contents and the
    	// controls keep their current enabled state.
    	if (assignedPrinterLocs != null){
    		allPrinterLocs = new EDynArray("");
    		allPrinterLocs = efps.getAllPrinterLocs();
    		brPrinterLocs = new EDynArray("");
    		brPrinterLocs = efps.getBrPrinterLocs();
        	// Adjust available column title
    		if (locsToggle.isSelected())
    		{
    			// The header names the source of the list shown, matching the branch ID from
    			// efps.printerBranch or "All".
    			availLocsColumn.setHeaderValue("Available Locations - Br: All");
    			availLocsTable.setData(allPrinterLocs);
    		}
    		else
    		{
    			availLocsColumn.setHeaderValue("Available Locations - Br: " + efps.printerBranch.getID());
    			availLocsTable.setData(brPrinterLocs);
    		}
        	// Assignged data
    		assignedLocsTable.setData(assignedPrinterLocs);      
    		// Enable toggle box and the Add and remove buttons
    		locsToggle.setEnabled(true);
    		addButton.setEnabled(true);
    		removeButton.setEnabled(true);
    		assignedLocsTable.setEnabled(true);
    		availLocsTable.setEnabled(true);
    	}
    }
   
    @Override protected boolean willBeDeselected() {
    	// Leaving the switch uses the same save prompt as closing the window, so it returns false
    	// only when the user agreed to save and the save failed.
    	return windowCloseAllowed();
    }

    //==============================================================================================
    private void addPrinterLocation()
    {
    	// Rows are matched by display text, and tableCnt is read once, so the duplicate check
    	// covers only rows assigned before this call; e.g. with A and B assigned, selecting B and
    	// C adds only C.
    	int tableCnt = assignedLocsTable.getRowCount(); 
    	boolean itemFound;
    	// Available table
    	int[] selRows = availLocsTable.getSelectedRows();
    	if(selRows.length > 0){
    		for(int i=0; i<selRows.length; i++){
    			String locSelected = availLocsTable.getDisplayValueAt(selRows[i], 0);
    			// Make sure it wasn't an option selected prior
    			itemFound = false;
    			for (int itemPos = 0; (itemPos < tableCnt) && (itemFound == false); itemPos++)
    			{
    				if (locSelected.equals(assignedLocsTable.getDisplayValueAt(itemPos, 0)))
    					itemFound = true;
    			}
    			if (itemFound == false)
    			{
    				EDynArray newRow = new EDynArray(locSelected);
    				newRow.set(1, 1, locSelected);
    				assignedLocsTable.addRow(newRow);
    				// changed is raised only when a row was actually added.
    				changed = true;
    			}
    		}
   		}//END if(selRows.length > 0)
    }
    //==============================================================================================
    private void removePrinterLocation()
    {
    	// Deleting from the end of the selection array keeps the remaining indices valid when they
    	// are ascending, because removing a later row does not shift earlier ones; changed is
    	// raised even when nothing was selected.
    	int[] rows = assignedLocsTable.getSelectedRows();
    	int rowCt = rows.length;

    	// delete all the selected rows
    	for (int rowPos = rowCt-1; rowPos >= 0; rowPos--) 
    		assignedLocsTable.deleteRow(rows[rowPos]);
    	// Set saving flag
    	changed = true;	
    }

    
    /**
     * Returns false without saving when no printer is loaded or savePrinterSettings fails; changed
     * is cleared only after a successful save, so the next close prompts again.
     */
    protected boolean saveTable() {
    	if (!efps.isPrinterLoaded())
            return false;
    	
    	// Update printer assigned locs
    	efps.setAssignedPrinterLocs(assignedLocsTable.getData());
    	if (!efps.savePrinterSettings(1))
            return false;
    	
    	changed = false;
        return true;
    }

	protected boolean changed = false;
    /**
     * With unsaved edits, efps asks whether to save: declining drops the flag and allows leaving,
     * agreeing with a failed save blocks it, and an unchanged form always allows it.
     */
    @Override protected boolean windowCloseAllowed() {
    	
    	if (changed){
    		if (efps.confirmSave()){
    			if(!saveTable())
    				return false;
    		}
    		changed = false;
    	}
	    	
    	return true;
    }

    /**
     * The Save item gets no explicit action command, so actionPerformed matches it on its text
     * "Save", which JMenuItem uses as the default command.
     */
    @Override protected JMenuItem[] getAdditionalFileMenuItems() {
        EMenuItem[] items = new EMenuItem[1];
        items[0] = new EMenuItem("Save");
        items[0].setMnemonic('S');
        items[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, 
            InputEvent.CTRL_MASK, false));
        items[0].addActionListener(this);
        return items;
    }

    //==============================================================================================
    protected static final String helpid = "eclipseformsprintermaintenance~";
    public void actionPerformed(ActionEvent evt) {
        // The commands are set in init, plus the Save item's text; the toggle branch repeats
        // wasSelected's choice of header and data, using the lists read there.
        String cmd = evt.getActionCommand();
        if (cmd.equals("Save"))
            saveTable();
        else if (cmd.equals("Toggle Locs")){
        	if (locsToggle.isSelected()){
        		availLocsColumn.setHeaderValue("Available Locations - Br: All");
        		availLocsTable.setData(allPrinterLocs);   
        	}
        	else{
        		availLocsColumn.setHeaderValue("Available Locations - Br: " + efps.printerBranch.getID());
        		availLocsTable.setData(brPrinterLocs);
        	}   		
        }
       else if (cmd.equals("Add"))
        	addPrinterLocation();
       else if (cmd.equals("Remove"))
       	 removePrinterLocation();
    }
}
