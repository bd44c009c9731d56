/*
 * Edits gross-profit restrictions for one sell group in a table. The table has a read-only
 * customer category column, followed by a minimum, a suggested and a maximum value for each of six
 * size bands. When type is "Default" no branch is sent and the status bar shows the type;
 * otherwise the branch is sent and shown. initContent builds the menu, the table and the status
 * bar. frameOpened then fills the table from SPRC.SELL.GP.GET, Save sends the whole table to
 * SPRC.SELL.GP.UPD, and cell edits set changed, which windowCloseAllowed checks before prompting.
 */
package com.obnedor.maintenance.sprc;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

/**
 * Sprc Gross Profit Restrictions Maintenance
 * Maintains GP restrictions per customer category for a sell group
 * and, optionally, a branch.
 */

public class SprcGPRestrictions extends ContentPane implements ActionListener, TableInputChangeListener {
	/**
	 * Compared only against "Default"; any other value makes the branch part of the subroutine
	 * arguments and of the status bar.
	 */
	private String type;
	private String branch;
	private String sellGroup;
	/**
	 * Set by any cell edit and cleared only by a save whose call returns without a
	 * SessionException.
	 */
	private boolean changed;
	private EclipseTable table;
	/**
	 * Built by createMenus during initContent and returned by getExternalMenus; it is null until
	 * then.
	 */
	private EMenu[] menu;
	
	private static final long serialVersionUID = -6536970706039284624L;
	
	/*
	 * Constructor
	 */
	
	public SprcGPRestrictions(String sellGroup, String type, String branch) {
		super("Strategic Pricing GP Restrictions");
		
		this.sellGroup = sellGroup;
		this.type = type;
		this.branch = branch;
	}
	

	
	@Override
	public void initContent() {
		createMenus();
		
		setLayout(new BorderLayout());
		
		add(createTable());
		
		add(createStatusBar(), BorderLayout.SOUTH);
		
	}


	@Override
	public Component[] getExternalMenus() {
		return menu;
	}
	
	public Container createTable() {
		
		// 19 = 1 category column + 6 bands × 3 values; the array size must change together with
		// the assignments below.
		EclipseTableColumn[] cols = new EclipseTableColumn[19];
		
		cols[0] = TableColumnFactory.createReadOnlyColumn("Customer Category", false, 30);
		cols[1] = TableColumnFactory.createNumberColumn("Very Tiny | Min",1,1,true,15);
		cols[2] = TableColumnFactory.createNumberColumn("Very Tiny | Sugg",1,1,true,15);
		cols[3] = TableColumnFactory.createNumberColumn("Very Tiny | Max",1,1,true,15);
		cols[4] = TableColumnFactory.createNumberColumn("Tiny | Min",1,1,true,15);
		cols[5] = TableColumnFactory.createNumberColumn("Tiny | Sugg",1,1,true,15);
		cols[6] = TableColumnFactory.createNumberColumn("Tiny | Max",1,1,true,15);
		cols[7] = TableColumnFactory.createNumberColumn("Small | Min",1,1,true,15);
		cols[8] = TableColumnFactory.createNumberColumn("Small | Sugg",1,1,true,15);
		cols[9] = TableColumnFactory.createNumberColumn("Small | Max",1,1,true,15);
		cols[10] = TableColumnFactory.createNumberColumn("Medium | Min",1,1,true,15);
		cols[11] = TableColumnFactory.createNumberColumn("Medium | Sugg",1,1,true,15);
		cols[12] = TableColumnFactory.createNumberColumn("Medium | Max",1,1,true,15);
		cols[13] = TableColumnFactory.createNumberColumn("Large | Min",1,1,true,15);
		cols[14] = TableColumnFactory.createNumberColumn("Large | Sugg",1,1,true,15);
		cols[15] = TableColumnFactory.createNumberColumn("Large | Max",1,1,true,15);
		cols[16] = TableColumnFactory.createNumberColumn("Huge | Min",1,1,true,15);
		cols[17] = TableColumnFactory.createNumberColumn("Huge | Sugg",1,1,true,15);
		cols[18] = TableColumnFactory.createNumberColumn("Huge | Max",1,1,true,15);
		
		// Registering this listener is what lets cell edits mark the data as changed.
		table = new EclipseTable(cols, false, false);
		table.addTableInputChangeListener(this);
		
		// The scroll container is returned so the column header and scrolling come with the table.
		return table.getScrollContainer();
	}
	
	
	protected EclipseStatusBar createStatusBar() {

    ELabel sellgroupLabel = new ELabel("sgLabel");
    sellgroupLabel.setName("sgLabel");
    sellgroupLabel.setText(sellGroup);

    ELabel typeLabel = new ELabel("typeLabel");
    typeLabel.setName("typeLabel");
    // A non-default type shows the branch under the "Branch/Territory" caption, while "Default"
    // shows that word under the "Type" caption.
    if (!type.equals("Default")){
      typeLabel.setText(branch);
    }else{
      typeLabel.setText("Default");
    }
    
    EclipseStatusBar statusBar = new EclipseStatusBar();
    statusBar.add("Sell Group: ", sellgroupLabel, 15, 0.0);
    if (!type.equals("Default")){
      statusBar.add("Branch/Territory : ", typeLabel, 15, 0.0);
    }else{
      statusBar.add("Type : ", typeLabel, 15, 0.0);
    }
    
    return statusBar;
  }
	
	@Override
	public boolean hasExternalMenus() {
		return true;
	}
	
	protected void createMenus() {
		menu = new EMenu[1];
		
		// The Save item sends the "Save" command that actionPerformed matches.
		menu[0] = new EMenu("File", 'F', this, this);
		menu[0].setParentPane(this);
		menu[0].addItem("Save",KeyEvent.VK_S,0,this);
		menu[0].addExitItem(this);
		
	}
	
	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		try {
			// Three arguments: 0 is the sell group, 1 the branch (left unset for "Default") and 2
			// carries the table data back.
			EclipseSubroutine subr = new EclipseSubroutine("SPRC.SELL.GP.GET",3);
			subr.setArg(0, sellGroup);
			if (!type.equals("Default")){
			  subr.setArg(1, branch);
			}
			subr.call();
			EDynArray tableData = new EDynArray(subr.getArg(2));
			// On a SessionException this step is skipped and the table stays empty; the error is
			// only logged.
			table.setData(tableData);
		}catch (SessionException e) {
    		LOGGER.error( "Error while making call to subroutine SPRC.SELL.GP.GET", e); 
	    }
	}
	

	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();
		
		if (cmd.equals("Save"))				
			saveData();
	}
	
	private void saveData() {
		try{
			// Same argument layout as the read in frameOpened, with argument 2 carrying the edited
			// table out.
			EclipseSubroutine subr = new EclipseSubroutine("SPRC.SELL.GP.UPD",3);
			subr.setArg(0, sellGroup);
			if (!type.equals("Default")){
			  subr.setArg(1, branch);
			}
			subr.setArg(2,table.getData());
			subr.call();
			// Reached only after call() returns normally, so a failed save leaves changed true.
			changed = false;
		}catch (SessionException e) {
    		LOGGER.error( "Error while making call to subroutine SPRC.GP.UPD", e); 
    		EclipseOptionPane.showErrorMessage(this, "The GP restrictions could not be saved.");
	    }
	}
	
	public boolean windowCloseAllowed(){
		if(changed){
	  		// A save answer saves and allows the close only if the save succeeded; cancel keeps the
	  		// window open; any other answer discards the edits.
	  		int ans = EclipseOptionPane.showSaveDialog("save_gp_data", this);
	        	
	  		// save dialog answers: 6 = save, 0 = cancel
	  		switch (ans) {
	  		  	case EclipseOptionPane.YES_OPTION:
                                    saveData();
                                    // saveData clears changed only on success, so a failed save
                                    // returns false and the window stays open.
                                    return !changed;

	  		  	case EclipseOptionPane.CANCEL_OPTION:
                                    return false;
	  		  		
	  		  	default:
                                    break;
	  		}
		}
		return true;
	}
	
	public void inputValueChanged(TableInputChangeEvent evt) {
		changed = true;
	}
    
	/**
	 * Static, so every instance logs through the same logger.
	 */
	private static final Logger LOGGER = Logger.getLogger(SprcGPRestrictions.class);
}
