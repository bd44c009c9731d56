/*
 * Logs a call against the will call orders whose IDs it is given. It loads their order details and
 * the current next-call date, lets the user set a new date and comments, and saves both. Loading
 * and saving both run JAVA.LOGCALL.MULTI through callSubroutine, which is told whether to update.
 * Any input change sets changed; Save and closing the window both check that flag, and a
 * successful save clears it. getReturnValue gives the caller the date and comments from the latest
 * save attempt.
 */
package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;

/*******************************************************************************

 DESCRIPTION
	Logs a call (next call date and comments) for one or more will call orders.

 ******************************************************************************/

public class WillCallQueueLog extends ContentPane {

	private EclipseTable table;
	private DateInput nextCall;
	private TextAreaInput comments;
	/**
	 * The order IDs, sent to the subroutine as its first argument on every load and save.
	 */
	private EDynArray oids;
	/**
	 * Becomes true once any input changes. It decides whether Save writes and whether closing asks
	 * to save.
	 */
	private boolean changed = false;
	/**
	 * Stays empty until fileIt runs, so a window closed without saving returns an empty string.
	 */
	private String retOp = "";

    public WillCallQueueLog(EDynArray oids) {
    	super();
    	this.oids = oids;
    }

    // EVENT HANDLING
	@Override
	public void initContent() {    	
    	setLayout(new BorderLayout());
    	add(createOrderInfoTable(),BorderLayout.NORTH);
    	add(createCallInfoPanel(),BorderLayout.CENTER);
    	add(createCommentsPanel(),BorderLayout.SOUTH);
    }
	@Override
	public boolean hasExternalMenus() {return true;}
    @Override
	public Component[] getExternalMenus() {
    	EMenu[] menus = new EMenu[1];
    	menus[0] = new EMenu("File",'F');
    	menus[0].addItem("Save",KeyEvent.VK_S,KeyEvent.VK_S,this);
    	menus[0].addSeparator();
    	menus[0].addExitItem(this);
    	return menus;
    }
    @Override
	public String getReturnValue() {
    	return retOp;
    }
    @Override
	public String getTitle() {
    	return "Log Call";
    }
    
    // COMPONENT CREATION
    private JPanel createOrderInfoTable() {
    	JPanel p = new JPanel(new BorderLayout());
    	table = null;
    	EclipseTableColumn[] cols = new EclipseTableColumn[5];
    	cols[0] = TableColumnFactory.createReadOnlyColumn("Order #", false, 15);
    	cols[1] = TableColumnFactory.createReadOnlyColumn("Customer Name", false, 30);
    	cols[2] = TableColumnFactory.createReadOnlyColumn("PO #", false, 20);
    	cols[3] = TableColumnFactory.createReadOnlyColumn("Ship Date", false, 15);
    	cols[4] = TableColumnFactory.createReadOnlyColumn("Last Call", false, 15);
    	p.setLayout(new BorderLayout());
    	table = new EclipseTable(cols,false,false);
    	table.setEnterToTabMap();
    	table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    	// Three rows show at a time; further orders scroll.
    	table.setVisibleRowCount(3);
    	p.add(table.getScrollContainer(),BorderLayout.CENTER);
    	return p;
    }
    private JPanel createCallInfoPanel() {
    	JPanel p = new JPanel(new GridBagLayout());
    	GridBagConstraints gc = Tools.createConstraints();
    	gc.gridx = 0; 
    	gc.gridx = 0; 
    	gc.gridy = 0;		
    	p.add(new JLabel("Next Call"),gc);
    	nextCall = new DateInput("nextCall");
    	nextCall.setPreferredWidth(10);
    	// Editing the date or the comments marks the window changed through inputValueChanged.
    	nextCall.addInputChangeListener(this);
    	gc.gridx++;
    	p.add(nextCall,gc);
    	gc.gridx++;
    	gc.weightx=1;
    	p.add(new JLabel(""),gc);
    	p.setBorder(BorderFactory.createTitledBorder("Call Information"));
    	return p;
    }
    private JPanel createCommentsPanel() {
    	comments = new TextAreaInput("comments",5,50);
    	comments.addInputChangeListener(this);
    	JPanel p = new JPanel();
    	JLabel label = new JLabel("Comments");
    	label.setDisplayedMnemonic('C');
    	label.setLabelFor(comments);
    	LabelBorder lb = new LabelBorder(p,label,LabelBorder.TOP_LEFT);		
    	p.setLayout(new BorderLayout(5,5));
    	p.add(comments,BorderLayout.CENTER);
    	p.setBorder(lb);
    	return p;
    }    
    @Override
	public void frameOpened(EclipseFrameEvent e) {
    	// Loads without updating; if the call fails, the result is empty.
    	EDynArray data = callSubroutine(false,null);
    	table.setData(data);
    	// The next-call date is read from position 1,6 of the loaded data and converted for the
    	// date input.
    	String nextCallDate = ToolsDateTime.convertEclipseDate(data.get(1,6).toString());  
    	nextCall.setID(nextCallDate);
    	nextCall.requestFocus();
    }
    private void fileIt() {
    	// The return value is built before the save, so it holds the entered values even if the
    	// write fails.
    	retOp = nextCall.getID()+"\u00fe"+comments.getID();
    	EDynArray data = new EDynArray();
    	data.set(1, nextCall.getID());
    	data.set(2, comments.getID());
    	// A null result means the save failed: changed stays true and the window still counts as
    	// unsaved.
    	if (callSubroutine(true,data) != null)
    		changed = false;
    	else
    		EclipseOptionPane.showErrorMessage("saveError", this, "The call could not be saved.");
    }
    private EDynArray callSubroutine(boolean update, EDynArray data) {
    	try {
	    	EclipseSubroutine sub = new EclipseSubroutine("JAVA.LOGCALL.MULTI",4);
	    	sub.setParentPane(this);
	    	sub.setArg(0, oids);
	    	// The update flag and the new data are sent only when saving; a load leaves both
	    	// arguments unset.
	    	if (update) sub.setArg(1, "1");
	    	if (update && data != null)
	    		sub.setArg(2, data);
	    	// The fourth argument names the calling queue.
	    	sub.setArg(3,"Will Call Order Queue");
	    	sub.call();
	    	// Argument 2 carries data both ways: the new values go in on a save, and the order
	    	// rows come back out.
	    	return new EDynArray(sub.getArg(2));
    	} catch (Exception ex) {
    		LOGGER.error("Failed to complete call to subroutine JAVA.LOGCALL.MULTI", ex);
    		// A failed save returns null so that fileIt can tell it apart from success.
    		if (update) return null;
    		// On a failed load an empty array comes back, and frameOpened then shows an empty table.
    		return new EDynArray("");
    	}
    }
    @Override
	public void actionPerformed(ActionEvent e) {
    	String cmd = e.getActionCommand();
    	if (cmd.equals("Exit")) {
    		closeWindow();
    	}
    	else if (cmd.equals("Save")) {
    		// Save writes only when an input has changed, and the flag is cleared once the write succeeds.
    		if (changed) 
    			fileIt();
    	}
    }
    @Override
	public boolean windowCloseAllowed() {
		if (changed){
			// Yes saves first, no discards the edits, and any other answer keeps the window open.
			int op = EclipseOptionPane.showSaveDialog(this);
			// 6 is the value EclipseOptionPane returns for yes, so choosing yes saves before the
			// window closes.
			if (op == EclipseOptionPane.YES_OPTION){
				fileIt();
				// The window closes only if the save cleared changed; after a failed save it stays
				// open.
				return !changed;
			} else if (op == JOptionPane.NO_OPTION) {
				// Declining drops the edits, so the window closes with nothing saved.
				changed = false;
				return true;
			} else
				return false;
		} 
		// Nothing is unsaved, so the window closes without asking.
		return true;
	}
	@Override
	public void inputValueChanged(InputChangeEvent e) {
		// Any change to either input marks the log as unsaved.
		changed = true;
	}
	private static final Logger LOGGER = Logger.getLogger(WillCallQueueLog.class);

}
