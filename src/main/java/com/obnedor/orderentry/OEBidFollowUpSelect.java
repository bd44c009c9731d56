package com.obnedor.orderentry;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.MenuTable;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * class:			OEBidFollowUpSelect.java<p>
 *  
 * description:  	GUI class for selecting a generation to follow up
 */
public class OEBidFollowUpSelect extends ContentPane implements ActionListener
{
    private static final long serialVersionUID = 1L;
    
    private OrderEntry orderEntry;
    private EDynArray bidGens;
 	private MenuTable bidTable;
 	private JScrollPane scrollPane;
 	private String flwUpBid;	// ControlRecord FOLLOW.UP.BID.AT.CLOSE, F=Use F/U dates
    private boolean promptClose;
    
    /**
     * class:		OEBidFollowUpSelect<p>
     * 
     * description:	Constructor<p>
     * 
     * @param orderEntry - parent screen
     * @param bidGens 	 - a list of generation numbers to display/select on
     * @param promptClose - prompt to check that all required follow-up dates are done
     * 						when exiting OE
     */
    public OEBidFollowUpSelect(OrderEntry orderEntry, EDynArray bidGens, boolean promptClose)
    {
        super("Bid To Follow Up");
        
        this.orderEntry = orderEntry;
        this.bidGens = bidGens;
        this.promptClose = promptClose;
        
        // The control record is read once, when the screen is built. Only the value "F" turns on
        // the follow-up date checks.
        flwUpBid = Tools.readControlRecord("FOLLOW.UP.BID.AT.CLOSE").get(1).toString();
    }
    
    /**
     * class:		OEBidFollowUpSelect<br><br>
     * 
     * description:	Gets the flag indicating which follow-up dates are Required and which aren't.<br><br>
     * 
	 * @param parent		- The object that displays the Eclipse message box. <br>
	 * @param orderEntry	- The object that calls this method. <br>
	 * @param bidGens		- A list of generation numbers for all open bids for the customer.
     * 
     * @return An array with one value per bid in bidGens; a non-empty value means the
     *			corresponding bid requires follow-up. Empty on error.
     */
    public static EDynArray checkFollowUpDates(ContentPane parent, OrderEntry orderEntry, EDynArray bidGens)
    {
    	EDynArray flwUpRqd = new EDynArray();
		
		try
		{
			// The subroutine takes five arguments: 0–2 are inputs, 3 returns the per-bid flags and
			// 4 returns an error text.
			OESubroutine subr = new OESubroutine(orderEntry.getLedger(), "OE.BID.FLWUP.CHK.DATES", 5);
			subr.setArg(0, orderEntry.getLedger().getID());
			subr.setArg(1, orderEntry.getLedger().getGen());
			subr.setArg(2, bidGens);
			subr.call();
			String error = subr.getArg(4);	
			// A non-empty error shows a message and returns the empty array, which callers treat
			// as no follow-up required.
			if (!error.equals(""))
			{
				EclipseOptionPane.showErrorMessage("flwUpChkDates", parent, error);
				return flwUpRqd;
			}
			
			flwUpRqd.setValue(subr.getArg(3));
		}
		catch (Exception e)
		{
			String msg = "Error encountered while calling OE.BID.FLWUP.CHK.DATES.";
			// Any exception is reported and logged, and the method still returns the empty array.
			String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
		
		return flwUpRqd;
    }
    
    /**
     * class:       OEBidFollowUpSelect<p>
     * 
     * description: Check for bad bids<p>
     * 
     * @param evt
     */
    @Override
    public void frameOpened(EclipseFrameEvent evt)
    {
        if (bidGens == null || bidGens.equalsString(""))
        {
            EclipseOptionPane.showErrorMessage("invalidBidList",this,"Invalid Bid Selection List");
            closeWindow(false);
        }
        
        addF12Action();
        bidTable.requestFocus();
    }
   
    /**
     * class:			OEBidFollowUpSelect<br><br>
     * 
     * description:		Returns a boolean indicating if there are any Required follow-up bids
     *
     * @return	true - there are required follow-up bids<br>
     *			false - there are no required follow-up bids
     */
    private boolean hasRequired()
    {
    	EDynArray tableData = bidTable.getData();
		int bidGensCt = tableData.dcount(1);
		for (int pos = 1; pos <= bidGensCt; pos++)
		{
			String displayString = tableData.get(2, pos).toString();
			// The Required state is read back from the display text, so it depends on the "
			// [Required]" suffix added in createBidTable and actionPerformed.
			if (displayString.contains("Required"))
				return true;
		}
		
		return false;
    }
    
    /**
     * class:       OEBidFollowUpSelect<p>
     * 
     * description: Initialize Content<p>
     */
    @Override
    public void initContent()
    {
        setLayout(new BorderLayout());
        add(createBidTable(), BorderLayout.CENTER);
    }
    
    /**
     * class:			OEBidFollowUpSelect<br><br>
     * 
     * description:		Returns a panel that contains a table of open bids with
     *					ship dates and the Required tag to indicate follow-up is
     *					still required.
     *
     * @return	the panel
     */
    private JPanel createBidTable()
    {
    	EDynArray flwUpRqd = new EDynArray();
    	if (flwUpBid.equals("F"))
	    	flwUpRqd.setValue(checkFollowUpDates(this,orderEntry,bidGens));

		JPanel mainPanel = new JPanel(new BorderLayout());
        EDynArray headerInfo = new EDynArray();
        headerInfo.set(1,1,"Ship Date");
        // Row 1 is the column title and row 2 looks like the column width, giving a single "Ship
        // Date" column.
        headerInfo.set(2,1,"10");
        
        EDynArray shipDates = new EDynArray();
        Ledger led = orderEntry.getLedger();
        int bidGensCt = bidGens.dcount(1);
        for (int pos = 1; pos <= bidGensCt; pos++)
        {
            // Each bid's ship date is read from its own generation without changing the ledger's
            // current generation.
            int gn = Tools.uniInt(bidGens.get(1, pos));
            String sDate = ToolsDateTime.convertEclipseDate(led.getField(Ledger.SHIP_DATE, gn));
			// flwUpRqd is indexed by the same positions as bidGens. When the flag is not "F", or
			// the check failed, flwUpRqd is empty, so no row gets the tag.
			if (!flwUpRqd.get(1,pos).equalsString(""))
				sDate += " [Required]";
            shipDates.set(1, pos, sDate);
        }
        
        bidTable = new MenuTable("bidTable", headerInfo, shipDates, bidGens);       
        bidTable.addActionListener(this);
        scrollPane = new JScrollPane(bidTable);
        mainPanel.add(scrollPane, BorderLayout.CENTER);
        return mainPanel;
    }
    
    /**
     * class:       OEBidFollowUpSelect<p>
     * 
     * description: Gets the index of the selected table row.<p>
     * 
     * @return 		int 	index of the selected row
     */
    public int getSelectedRow()
    {
        return bidTable.getSelectedRow();
    }
    
    /**
     * class:       OEBidFollowUpSelect<p>
     * 
     * description: Gets the selected bid's GEN#<p>
     * 
     * @return 		String GEN# for the selected bid 
     */
    public String getSelectedGen()
    {
        int selectedRow = getSelectedRow();
        // With no row selected, the first bid is used. The value is then shifted by one because
        // EDynArray positions start at 1.
        if (selectedRow < 0) selectedRow = 0;
        return bidGens.get(1, selectedRow + 1).toString();
    }

    /**
     * class:       OEBidFollowUpSelect<p>
     * 
     * description: Opens the follow-up dialog for the selected bid and refreshes
     *              the Required tags in the table<p>
     * 
     * @param evt Action event
     */
    @Override
    public void actionPerformed(ActionEvent evt)
    {
        if (evt.getSource().equals(bidTable))
        {
            Ledger led = orderEntry.getLedger();
            int svGen = led.getGen();
            // The ledger is switched to the chosen bid's generation so the follow-up dialog works
            // on that bid. It is set back to svGen at the end of this block.
            led.setGen(Tools.uniInt(getSelectedGen()));
            OEBidFollowup dialog = new OEBidFollowup (orderEntry.getLedger(),"",led.isViewOnly(),false);
            String flwUpStat = EclipseWindowController.showDialog(orderEntry,dialog,true);
            
    		// Refresh table data after the follow-up dialog
        	if (flwUpBid.equals("F"))
        	{
        		EDynArray tableData = bidTable.getData();
        		EDynArray shipDates = new EDynArray();
        		int bidGensCt = tableData.dcount(1);
        		for (int pos = 1; pos <= bidGensCt; pos++)
        		{
        			int gn = Tools.uniInt(bidGens.get(1, pos));
        			String sDate = tableData.get(2, pos).toString();
        			// led still points at the selected generation here, so only the row of the bid
        			// just followed up is changed.
        			if (gn == led.getGen())
        			{
        				// "OK" from the dialog clears the tag by rebuilding the plain date. Any
        				// other result keeps the tag, or adds it if the row lacked one, so the tag
        				// is never doubled.
        				if (flwUpStat.equals("OK"))
        					sDate = ToolsDateTime.convertEclipseDate(led.getField(Ledger.SHIP_DATE, gn));
        				else if (!sDate.contains("Required"))
        					sDate += " [Required]";
        			}
        			shipDates.set(1, pos, sDate);
        		}
        		// The key column is passed back unchanged and only the display column is rebuilt,
        		// so row order stays in line with bidGens.
        		bidTable.setData(tableData.get(1), shipDates);
        	}

        	// The original generation is restored even when the follow-up flag is not "F". Without
        	// this, Order Entry would stay on the bid's generation.
        	led.setGen(svGen);
        }
    }
    
    /**
     * class:			OEBidFollowUpSelect<br><br>
     * 
     * description:		Determines if it is OK to close Order Entry. When closing, warn if there are bids with
     *					required follow-up dates that haven't been followed up, and that it should prompt for 
     *					authorization.  Otherwise always allow the close.
     * 
     * @return true - it is OK to close<br>
     *		   false - do not close
     */
    @Override
    public boolean windowCloseAllowed()
    {
    	// The warning appears only when the screen was opened with promptClose, the control record
    	// is "F" and at least one row still shows Required. Otherwise closing is always allowed.
    	if (promptClose && flwUpBid.equals("F") && hasRequired())
    	{
			int ans = EclipseOptionPane.showConfirmDialog("continueDialog", this, "Do you want to close Order Entry without following up all bids?", 
																getTitle(), EclipseOptionPane.YES_NO_OPTION);
			if (ans != EclipseOptionPane.YES_OPTION)
				return false;
				
			String keyRqd = "SOE.BID.FLWUP.OVRD";
			// Users who hold the override key close without further prompts. Others must get an
			// authorization. An empty reply cancels the close; a non-empty reply is recorded as an
			// order comment.
			if (!Authorization.checkKey(keyRqd))
			{
		    	String comment = "close Order Entry without following up all bids.";
		    	String prompt = "You are not authorized to " + comment;
		    	String auth = Authorization.getAuthorization(this, prompt, keyRqd, 0, orderEntry.getLedger().getID(), new EDynArray(""));
	        	if (auth.isEmpty())
	            {
	                return false;
	            }
	        	OrderTools.addComment(orderEntry.getLedger(), auth + " Authorized : " + comment, "ALL");
			}
    	}
    	return true;
    }

    private static final String CLASS_NAME = OEBidFollowUpSelect.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
