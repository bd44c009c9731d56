/*
 * Shows the pack status of one order in a Swing pane: a table of totes and a table of cartons,
 * both filled from the back-end subroutine JAVA.PACK.STATUS.DATA, plus an HTML detail area for the
 * selected row. The constructors only store the order, branch and mode flags. initContent builds
 * the panels, getExternalMenus builds the menu whose Show Detail checkbox frameOpened later reads,
 * and frameOpened loads the data through getStatusData. Button, menu and popup commands all go
 * through actionPerformed. The three pack buttons each set one mode flag, record the checked
 * carton and totes, and close the window, and the getters expose those results afterwards. The
 * inquiry constructor hides the totes section and the buttons and shows the cartons in the Inquiry
 * View.
 */
package com.obnedor.maintenance.warehouse;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseCollapsiblePane;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.reports.ReportPrintJob;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.ImageCellRenderer;
import com.obnedor.table.NumberCellComparator;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This is the Pack Order Status dialog. 
 *
 */
public class PackOrderStatus extends ContentPane implements InputChangeListener, TableInputChangeListener 
{
	// --------------------------------------------------------------------------
	// constructor
	// --------------------------------------------------------------------------
	/**
	 * This is the default constructor
	 */
    public PackOrderStatus() 
    {
        // Leaves every field at its initializer: not inquiry, not view-only, empty order and
        // branch, no quick pack and no master carton type.
        super("Pack Order Status");
    }

    /**
     * Build the forms
     * 
     * @param oid
     * @param toteIDs
     * @param cartonID
     * @param br
     * @param allowQuickPack
     * @param selectCarton
     * @param vonly
     * @param masterCartonType
     */
    public PackOrderStatus(String oid, EDynArray toteIDs, String cartonID, String br, boolean allowQuickPack, boolean selectCarton, boolean vonly, String masterCartonType) 
    {
        // viewOnly is passed to setViewOnly in frameOpened. selectCarton false makes the carton
        // table read-only when the frame opens. allowQuickPack decides whether the Quick Pack
        // button is placed in the panel. masterCartonType feeds the master button's label and the
        // master carton line in the detail HTML.
        super("Pack Order Status");
        this.orderID = oid;
        this.toteIDs = toteIDs;
        this.cartonID = cartonID;
        this.branch = br;
        this.allowQuickPack = allowQuickPack;
        this.selectCarton = selectCarton;
        this.viewOnly = vonly;
        this.masterCartonType = masterCartonType;
    }

    /**
     * This is the inquiry order status screen
     * @param oid
     * @param br
     */
    public PackOrderStatus(String oid, String br) 
    {
        // inqView true hides the totes section and the button panel and selects view 2 of the
        // carton table. viewOnly is forced true as well, so nothing on this screen can start
        // packing.
        super("Pack Order Status");
        this.orderID = oid;
        this.branch = br;
        this.inqView = true;
        this.viewOnly = true;
    }
    
	// --------------------------------------------------------------------------
    // required methods and overrides
	// --------------------------------------------------------------------------
    /* (non-Javadoc)
     * @see com.obnedor.ContentPane#initContent()
     */
    @Override
    public void initContent() 
    {
        // createBottomPanel builds detailLabel and detailInfo, which the table listeners and
        // toggleDetailPane write to. The main panel holds the header, the tables and, outside
        // inquiry mode, the buttons.
        setLayout(new BorderLayout());

        add(createMainPanel(), BorderLayout.CENTER);
        add(createBottomPanel(), BorderLayout.SOUTH);
    }

    /**
     * Create the main panel
     * 
     * @return
     */
    private JPanel createMainPanel() 
    {
        JPanel mainPanel = new JPanel(new BorderLayout());

        // createTablePanel assigns collTotePane, so it has to run before the inqView check below
        // dereferences that field.
        mainPanel.add(createHeaderPanel(), BorderLayout.NORTH);
        mainPanel.add(createTablePanel(), BorderLayout.CENTER);

        // In inquiry mode the tote pane is hidden. Otherwise it starts collapsed, and
        // getStatusData expands it once it finds totes. Only the non-inquiry screen gets the pack
        // buttons.
        if (this.inqView) 
        {
            this.collTotePane.setVisible(false);
        }
        else 
        {
            this.collTotePane.collapse();
            mainPanel.add(createButtonPanel(), BorderLayout.SOUTH);
        }

        return mainPanel;
    }

    /* (non-Javadoc)
     * @see com.obnedor.ContentPane#frameOpened(com.obnedor.EclipseFrameEvent)
     */
    @Override
    public void frameOpened(EclipseFrameEvent e) 
    {
    	// Clears the selection results, so an Exit after reopening returns an empty carton and no
    	// totes rather than a previous choice.
    	this.selectedCarton = "";
    	this.selectedTotes = new EDynArray();

        this.branchLabel.setText(this.branch);
        // detailPane is created only in getExternalMenus, so the menus must be built before the
        // frame opens. This keeps the menu checkbox in step with showDetailPane.
        this.detailPane.setSelected(this.showDetailPane);

        // The boolean result is not checked here. If the load fails, the tables keep whatever they
        // held before, which at first open is nothing.
        getStatusData();

        // Hands the flag to the inherited setViewOnly. The select-all box, both tables and the
        // four pack buttons were registered for it through addViewOnlyComponent.
        setViewOnly(this.viewOnly);

        // When carton choice is not allowed, the carton Pack checkboxes cannot be edited.
        // updateSelectedCarton then finds only the rows the loaded data already marked with "1".
        if (!this.selectCarton) 
        {
            this.cartonTable.setEditable(false);
        }
        
        // Focus goes to the tote table when any tote rows were loaded, and to the carton table
        // otherwise.
        if(this.toteTable.getRowCount() > 0)
        {
        	this.toteTable.requestFocus();
        }
        else
        {
        	this.cartonTable.requestFocus();
        }
    }

    // --------------------------------------------------------------------------
    // getters
    // --------------------------------------------------------------------------
    /**
     * @return cartonID
     */
    public String getCartonID() 
    {
        // Returns the carton ID given to the constructor. Nothing on this screen changes it; the
        // user's choice is in getSelectedCarton.
        return this.cartonID;
    }
    
    /**
     * Holds the CARTON_REC_ID value of the checked carton row. It is filled when a pack button is
     * pressed and is empty when no row was checked or the window was left with Exit.
     */
    public String getSelectedCarton() 
    {
        return this.selectedCarton;
    }   

    /**
     * Lists the checked totes at 1-based positions, as built by updateSelectedTotes.
     */
    public EDynArray getSelectedTotes() 
    {
        return this.selectedTotes;
    }  
    
    /**
     * @return quickPack
     */
    public boolean getQuickPack() 
    {
        // True only after the Quick Pack button was pressed. Each pack button sets just its own
        // flag before closing, so at most one of the three mode flags is true after a single
        // button press.
        return this.quickPack;
    }
    
    /**
     * @return startPack
     */
    public boolean getStartPack() 
    {
        // True only after Start Packing was pressed.
        return this.startPack;
    }

    public boolean getMasterPack()
    {
    	// True only after the master carton button was pressed. Its label depends on
    	// masterCartonType.
    	return masterPack;
    }
    
    /**
     * Set the selectedCarton field
     */
    public void updateSelectedCarton()
    {
    	// Scans the carton rows in order and keeps the record ID of the first row whose Pack value
    	// is "1". The break keeps the first one if the data marks several. The editor listener
    	// normally leaves only one row checked.
    	this.selectedCarton = "";
    	
    	int rowCnt = this.cartonTable.getRowCount();
        for(int row = 0; row < rowCnt; row++)
        {
            if(this.cartonTable.getIDValueAtAbsolute(row, PackOrderStatus.CARTON_PACK).equals("1"))
            {
            	this.selectedCarton = this.cartonTable.getIDValueAtAbsolute(row, PackOrderStatus.CARTON_REC_ID);
            	break;
            }
        }
    }
    
    /**
     * Set the selectedTotes field
     */
    private void updateSelectedTotes()
    {
    	// Rebuilds the list from scratch on each call. The pre-increment puts the first checked
    	// tote at position 1. For example, with rows 0 and 2 checked, their IDs land at positions
    	// 1 and 2.
    	this.selectedTotes = new EDynArray();
    	
    	String toteID = "";
    	int pos = 0;
    	
        int rowCnt = this.toteTable.getRowCount();
        for(int row = 0; row < rowCnt; row++)
        {
            if(this.toteTable.getIDValueAtAbsolute(row, PackOrderStatus.TOTE_PACK).equals("1"))
            {
            	toteID = this.toteTable.getIDValueAtAbsolute(row, PackOrderStatus.TOTE_ID).toString();
            	
            	// A tote row with a blank ID is represented by its upper-cased status instead. For
            	// example, a blank ID with status "Staged" adds "STAGED". getDetail uses the same
            	// fallback for its header.
            	if(! toteID.isEmpty())
            		this.selectedTotes.set(++pos,toteID);
            	else
            		this.selectedTotes.set(++pos,this.toteTable.getIDValueAtAbsolute(row, PackOrderStatus.TOTE_STATUS).toUpperCase());
            }
        }
    }
    // --------------------------------------------------------------------------
    // action methods
    // --------------------------------------------------------------------------
    /**
     * Get the pack status data
     * 
     * @return boolean - true if success
     */
    protected boolean getStatusData() 
    {
        // Passes arguments 0 to 3 (branch, order, tote IDs, carton ID) and reads the results back
        // from the same subroutine. Argument 4 holds the ship-via, 5 the tote rows, 6 the carton
        // rows, 7 and 8 the per-row extra data for totes and cartons, and 9 an error text. An
        // empty error text means success; any other text is shown in a dialog and the method
        // returns false.
        try 
        {
        	EclipseSubroutine subr = new EclipseSubroutine("JAVA.PACK.STATUS.DATA", 10);
            subr.setArg(0, this.branch);
            subr.setArg(1, this.orderID);
            subr.setArg(2, this.toteIDs);
            subr.setArg(3, this.cartonID);
            subr.call();

            String errorMsg = subr.getArg(9).toString();

            if(errorMsg.isEmpty()) 
            {
            	this.shipViaField.setValue(subr.getArg(4).toString());
            	//Construct the arrays for the additional data for multiples
            	EDynArray toteAddl = new EDynArray(subr.getArg(7));
            	EDynArray ctnAddl = new EDynArray(subr.getArg(8));
            	
            	// The keys and values are paired by position. Attribute 1 of the extra data
            	// becomes "Desc", 2 becomes "Qty" and 3 becomes "Uom", and getDetail later reads
            	// them back per row with getAdditionalData. Reordering either array would mislabel
            	// the detail table.
            	Object[] keys = new Object[]{PackOrderStatus.PROD_DESC, PackOrderStatus.QTY, PackOrderStatus.UOM};
            	Object[] tAddl = new Object[]{Tools.raise(toteAddl.get(1)), Tools.raise(toteAddl.get(2)),Tools.raise(toteAddl.get(3))};
            	
                this.toteTable.setData(new EDynArray(subr.getArg(5)), true, keys, tAddl);
                // Cartons carry three more extra-data attributes: 4 is the master carton ID
                // ("Master"), 5 the contained cartons ("Cartons") and 6 their statuses ("Stat").
                // The position rule is the same as for totes.
                keys = new Object[]{PackOrderStatus.PROD_DESC, PackOrderStatus.QTY, PackOrderStatus.UOM, PackOrderStatus.MSTR_ID,PackOrderStatus.CTNS,PackOrderStatus.CSTATS};
                Object[] cAddl = new Object[]{Tools.raise(ctnAddl.get(1)), Tools.raise(ctnAddl.get(2)),Tools.raise(ctnAddl.get(3)),Tools.raise(ctnAddl.get(4)),Tools.raise(ctnAddl.get(5)),Tools.raise(ctnAddl.get(6))};

                EDynArray cartonTableData = new EDynArray(subr.getArg(6));
                // Before loading, each carton row i gets the counter i inserted at the 1-based
                // position CARTON_ICON + 1 (10 + 1 = 11). The icon column is given a
                // NumberCellComparator in createCartonTable.
                for(int i = 1; i <= cartonTableData.dcount(); i++)
                    cartonTableData.insert(i, PackOrderStatus.CARTON_ICON + 1, 1, i);

                this.cartonTable.setData(cartonTableData, true, keys, cAddl);
                //If there are no totes, collapse the pane
            	if(this.toteTable.getRowCount() > 0)
            	{
            		this.collTotePane.expand();
            		this.collTotePane.setVisible(true);
            	}
            	else
            	{
            		this.collTotePane.collapse();	
            	}
                return true;
            }
		    //invalid status
		    EclipseOptionPane.showErrorMessage("invalidStatusData", this, errorMsg);
		    return false;
        } 
        catch(Exception ex) 
        {
        	// Any exception from the subroutine or the table loads ends here. The error dialog
        	// returns extra text, which is logged together with the exception.
        	String msg = "Unable to read pack status data.";
        	String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
        	LOGGER.error(msg, ex, addlInfo);
        	return false;
        }
    }

    // --------------------------------------------------------------------------
    // event methods
    // --------------------------------------------------------------------------
    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent evt) 
    {
        // Dispatches on the exact action command text. createButton uses each button's visible
        // name as its command, so changing a button label means changing the string compared here
        // too.
        String cmd = evt.getActionCommand();
        
        if(cmd.equals("Start Packing")) 
        {
            // The flag and both selections are recorded before closeWindow, because the getters
            // are the only way to read the result once the window has closed.
            this.startPack = true;
            updateSelectedCarton();
            updateSelectedTotes();
            closeWindow();
        } 
        else if(cmd.equals(this.masterCartonLabel)) 
        {
            this.masterPack = true;
            updateSelectedCarton();
            updateSelectedTotes();
            closeWindow();
        } 
        else if(cmd.equals("Quick Pack")) 
        {
            this.quickPack = true;
            updateSelectedCarton();
            updateSelectedTotes();
            closeWindow();
        } 
        else if(cmd.equals("Shipping Labels")) 
        {
            // Printing labels keeps the window open and sets no mode flag.
            printLabels();
        } 
        else if(cmd.equals("Refresh")) 
        {
            // Reloads both tables and the ship-via. Focus goes to the tote table even when the
            // reload left it empty.
            getStatusData();
            this.toteTable.requestFocus();
        } 
        else if(cmd.equals("Display Details")) 
        {
        	// This is the popup item added to both tables; it always shows the pane and never
        	// hides it.
        	toggleDetailPane(true);
        }
        else if(evt.getSource().equals(this.detailPane)) 
        {
        	toggleDetailPane(false);
        }        
        else if(cmd.equals("Exit")) 
        {
            // Exit from the File menu closes without setting any flag, so all three mode getters
            // return false.
            closeWindow();
        }
    }
    
	/**
	 * Toggle the detail pane.
	 * @param showOnly - Shows the pane, ignores the isVisible state
	 */
	private void toggleDetailPane(boolean showOnly) 
	{
		// With showOnly true the pane is always shown. With false, a visible pane is hidden and a
		// hidden one is shown. Revalidating the parent makes the layout make room for, or reclaim,
		// the 170-pixel pane, and the menu checkbox is kept matching what is on screen.
		if(this.detailInfo.isVisible() && ! showOnly) 
		{
			this.detailInfo.setVisible(false);
			this.detailInfo.getParent().revalidate();
	        this.detailPane.setSelected(false);
	    } 
		else 
		{
		    this.detailInfo.setVisible(true);
		    this.detailInfo.getParent().revalidate();
	        this.detailPane.setSelected(true);
	    }
	}     
    /* (non-Javadoc)
     * @see com.obnedor.inputs.InputChangeListener#inputValueChanged(com.obnedor.inputs.InputChangeEvent)
     */
    @Override
    public void inputValueChanged(InputChangeEvent evt) 
    {
        // Ticking Select All checks only the rows whose status is STAGED, NOT IN PROCESS or
        // UNPACKED, compared without case, and writes "0" to every other row. These are the same
        // statuses the tote editability verifier allows. For example, statuses Staged, Packed and
        // unpacked give 1, 0 and 1. Unticking clears every row.
        if(evt.getSource() == this.selectAllTotes) 
        {
            if(this.selectAllTotes.isSelected()) 
            {
            	String status = "";
                int rowCnt = this.toteTable.getRowCount();
                for(int row = 0; row < rowCnt; row++)
                {
                	status = this.toteTable.getIDValueAtAbsolute(row, PackOrderStatus.TOTE_STATUS);
                	if(status.equalsIgnoreCase("STAGED") || status.equalsIgnoreCase("NOT IN PROCESS") || status.equalsIgnoreCase("UNPACKED"))                    
                		this.toteTable.setValueAtAbsolute("1", row, PackOrderStatus.TOTE_PACK);
                	else
                		this.toteTable.setValueAtAbsolute("0", row, PackOrderStatus.TOTE_PACK);
                    	
                }
            } 
            else 
            {
                int rowCnt = this.toteTable.getRowCount();
                for(int row = 0; row < rowCnt; row++)
                    this.toteTable.setValueAtAbsolute("0", row, PackOrderStatus.TOTE_PACK);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.obnedor.table.TableInputChangeListener#inputValueChanged(com.obnedor.table.TableInputChangeEvent)
     */
    @Override
    public void inputValueChanged(TableInputChangeEvent evt) 
    {
        // Makes the carton Pack column behave like one choice among many. The isEditing check
        // limits this to changes made through the table editor. For example, if row 1 is checked
        // and the user checks row 3, row 1 is set to "0" and row 3 stays "1".
        if(evt.getColumn() == PackOrderStatus.CARTON_PACK && this.cartonTable.isEditing()) 
        {
            if(evt.getNewID().equals("1")) 
            {
                int currentRow = evt.getRow();
                int rowCnt = this.cartonTable.getRowCount();
                for(int row = 0; row < rowCnt; row++)
                {
                    if((currentRow != row) && this.cartonTable.getIDValueAtAbsolute(row, PackOrderStatus.CARTON_PACK).equals("1")) 
                    {
                        this.cartonTable.setValueAtAbsolute("0", row, PackOrderStatus.CARTON_PACK);
                    }
                }
            }
        }
    }

    /**
     * Print shipping labels for the cartons that have no master carton
     */
    private void printLabels() 
    {
        // With no carton rows there is nothing to print, so an error is shown before any
        // subroutine call.
        int cartonCnt = this.cartonTable.getRowCount();
        if(cartonCnt < 1)
        {
        	EclipseOptionPane.showErrorMessage("labelCartonID", this, "There are no available cartons for shipping labels.");
        	return;
        }
        
       String ctnID = "";
       EDynArray atData = new EDynArray();
       // Only the first carton row's record ID goes into attribute CTN_GENS (12), prefixed with
       // "S038~". The labels themselves are requested through srec below.
       ctnID = this.cartonTable.getIDValueAtAbsolute(0, PackOrderStatus.CARTON_REC_ID);
       atData.set(PackOrderStatus.CTN_GENS, "S038~" + ctnID);
       EDynArray srec = new EDynArray();
       srec.set(1, "S038");

       int labelCnt = 0;
       // Adds one request pair ("S", "Carton Shipping Label") to attribute 14 of srec for each
       // carton without a master ID. For example, three cartons with one belonging to a master
       // give labelCnt 2 and entries at positions 1 and 2.
       for(int row = 0; row < cartonCnt; row++) 
       {
    	   if(this.cartonTable.getAdditionalData(PackOrderStatus.MSTR_ID, row).equals(""))
    	   {
    		   labelCnt++;
    		   srec.set(14, labelCnt, 1, "S");
    		   srec.set(14, labelCnt, 2, "Carton Shipping Label");
    	   }
       }

       try 
       {
           // Only arguments 1 and 3 are filled. The subroutine returns the updated argument 1,
           // which replaces atData; attribute 15 of it, raised, holds the list of print jobs.
           EclipseSubroutine subr = new EclipseSubroutine("PACK.AUTO.PRINT", 4);
           subr.setArg(1, atData);
           subr.setArg(3, srec);
           subr.call();

           atData.setValue(subr.getArg(1));
           EDynArray printInfo = new EDynArray(atData.get(15).raise(1));
           processPrintInfo(printInfo);

           String msg;
           
           // The count reports the number of label requests built above, not a figure returned by
           // the print call. For example, two master-less cartons give "Printed 2 Labels."
           if( labelCnt == 1)
        	   msg = "Printed 1 Label.";
           else
        	   msg = "Printed " + labelCnt + " Labels.";

           EclipseOptionPane.showMessageDialog("printed", this, msg, getTitle(), EclipseOptionPane.INFORMATION_MESSAGE);
       } 
       catch(Exception ex) 
       {
    	   // A failure in the subroutine or in printing is shown and logged; no label count
    	   // message appears.
    	   String msg = "Unable to print shipping labels.";
           String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
           LOGGER.error(msg, ex, addlInfo);
       }
   }

   /**
    * For each print job found in the print info information, print it.<br>
    * When the form differs from the prior job's form, a dialog is displayed to the user for a printer to use.
	* 
	* @param printInfo
	*/
	protected void processPrintInfo(EDynArray printInfo) 
	{
	    // Attributes 1, 2 and 3 of printInfo are parallel lists of job ID, form and description,
	    // and the count comes from attribute 1. The printer dialog appears only when a job's form
	    // differs from the previous job's, and its result is reused otherwise. For example, forms
	    // A, A and B give two dialogs. The result is split at "." into printer ID (field 1) and
	    // tray (field 2).
	    String result = "";
	    String priorDoc = "";
	    int count = printInfo.dcount(1);
	    for(int i = 1; i <= count; i++) 
	    {
	        String jobID = printInfo.toString(1, i);
	        String document = printInfo.toString(2, i);
	        String desc = printInfo.toString(3, i);
	
	        ReportPrintJob job = new ReportPrintJob(jobID);
	        job.setDeleteDocument("1");
	        job.setForm(document);
	        // Each job is set to delete its document ("1") and to block while printing, so the
	        // jobs run one after another in list order.
	        job.setBlockOnPrint(true);
	
	        if(! document.equals(priorDoc)) 
	        {
	            result = ReportPrintJob.selectSystemPrinter(this, document, "", false, false,
	                                                     -1, false, desc);
	            priorDoc = document;
	        }
	
	        job.setPrinterID(Tools.field(result, ".", 1));
	        job.setTray(Tools.field(result, ".", 2));
	
	        job.print(this);
	    }
	}

    protected EDynArray getCartonData(String ctnID) 
    {
        EDynArray cartonData = new EDynArray();

        try {
            EclipseSubroutine subr = new EclipseSubroutine("PACK.MAINT.DATA", 9);
            subr.setArg(0, ctnID);
            subr.call();

            String errorMsg = subr.getArg(7).toString();

            if(errorMsg.isEmpty()) 
            {
                cartonData = new EDynArray(subr.getArg(4));
            }
            else 
            {
            	EclipseOptionPane.showErrorMessage("invalidCartonData", this, errorMsg);
            }
        } 
        catch(Exception ex) 
        {	
            String msg = "Unable to read pack status data.";
        	String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
        	LOGGER.error(msg, ex, addlInfo);
        }

        return cartonData;

    }

    /* (non-Javadoc)
     * @see com.obnedor.ContentPane#closeWindow()
     */
    @Override
    public void closeWindow() 
    {
        // Every close path, including the pack buttons and Exit, goes through the inherited
        // closeWindow(true).
        closeWindow(true);
    }
    
	// --------------------------------------------------------------------------
	// creation methods
	// --------------------------------------------------------------------------
    /**
     * Create the order information panel
     * 
     * @return
     */
    private JPanel createHeaderPanel() 
    {
        // Both header fields are read-only. Order ID is filled from the constructor here, and Ship
        // Via is filled by getStatusData.
        this.orderIDField = new InputField("Order ID", null, 20, true);
        this.orderIDField.setEditable(false);
        this.orderIDField.setValue(this.orderID);

        this.shipViaField = new InputField("Ship Via", null, 20, true);
        this.shipViaField.setEditable(false);

        // The button's command "Refresh" matches the branch in actionPerformed, which reloads the
        // data.
        this.refreshButton = new EButton("Refresh", "Refresh", 'R', this);
        this.refreshButton.setMargin(new Insets(0, 10, 0, 10));
        this.refreshButton.setHoverEnabled(true);
        this.refreshButton.setToolTipText("Click to Refresh the Information on This Screen");

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();
        // A RELATIVE gridx places each add to the right of the last one on row 0. The two fields,
        // each with weight 0.3, share the spare width, while the labels and the button keep their
        // preferred width.
        gc.gridx = GridBagConstraints.RELATIVE;
        gc.gridy = 0;

        gc.weightx = 0.0;
        panel.add(new JLabel("Order ID"), gc);
        gc.weightx = 0.3;
        panel.add(this.orderIDField, gc);

        gc.weightx = 0.0;
        panel.add(new JLabel("Ship Via"), gc);
        gc.weightx = 0.3;
        panel.add(this.shipViaField, gc);

        // Buttons
        gc.weightx = 0.0;
        panel.add(this.refreshButton, gc);

        // Adds 10 pixels to the header's preferred height.
        Dimension d = panel.getPreferredSize();
        panel.setPreferredSize(new Dimension(d.width, d.height + 10));

        return panel;
    }

    /**
     * Create the tables
     * 
     * @return
     */
    private JPanel createTablePanel() 
    {
        // Select all totes
        this.selectAllTotes = new EclipseCheckBox("Select All", "Select All", false);
        this.selectAllTotes.setMnemonic('A');
        // Registering this pane sends checkbox changes to inputValueChanged(InputChangeEvent),
        // which identifies the box by comparing the event source.
        this.selectAllTotes.addInputChangeListener(this);
        addViewOnlyComponent(this.selectAllTotes);
        
        // Table of totes and cartons
        createToteTable();
        // Both tables must exist before their scroll containers are placed below.
        // createCartonTable also reads inqView to choose the carton view.
        createCartonTable();
        this.collTotePane = new EclipseCollapsiblePane(new BorderLayout(), "Totes");
        // The Select All box is placed only outside inquiry mode. It is still created and
        // registered for view-only either way.
        if(! this.inqView)
        	this.collTotePane.add(this.selectAllTotes, BorderLayout.NORTH);
        this.collTotePane.add(this.toteTable.getScrollContainer(), BorderLayout.CENTER);
        
        JPanel cartonPanel = new JPanel(new BorderLayout());
        cartonPanel.setBorder(BorderFactory.createTitledBorder("Cartons"));
        cartonPanel.add(this.cartonTable.getScrollContainer(), BorderLayout.CENTER);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(this.collTotePane, BorderLayout.NORTH);
        panel.add(cartonPanel, BorderLayout.CENTER);

        // Widens the tables area by 300 pixels beyond its computed preferred width.
        Dimension d = panel.getPreferredSize();
        panel.setPreferredSize(new Dimension(d.width + 300, d.height));

        return panel;
    }

    /**
     * Create the tote table
     */
    private synchronized void createToteTable() 
    {
        // The seven columns are placed in the order of the TOTE_* index constants 0 to 6. The two
        // views list the indices to show: Main View has pack, tote, status and location, and
        // Detail View shows all seven.
        EclipseTableColumn[] toteCols = new EclipseTableColumn[7];
        toteCols[0] = TableColumnFactory.createCheckBoxColumn("Pack", 4);
        toteCols[1] = TableColumnFactory.createReadOnlyColumn("Tote", false, 15);
        toteCols[2] = TableColumnFactory.createReadOnlyColumn("Status", false, 10);
        toteCols[3] = TableColumnFactory.createReadOnlyColumn("Location", false, 10);
        toteCols[4] = TableColumnFactory.createReadOnlyColumn("User", false, 10);
        toteCols[5] = TableColumnFactory.createReadOnlyColumn("Pick Group", false, 10);
        toteCols[6] = TableColumnFactory.createReadOnlyColumn("Lines", false, 10);

        TableView[] toteViews = new TableView[2];
        toteViews[0] = new TableView("Main View", new int[]{PackOrderStatus.TOTE_PACK, PackOrderStatus.TOTE_ID, PackOrderStatus.TOTE_STATUS ,PackOrderStatus.TOTE_LOCATION});
        toteViews[1] = new TableView("Detail View", new int[]{PackOrderStatus.TOTE_PACK, PackOrderStatus.TOTE_ID, PackOrderStatus.TOTE_STATUS ,PackOrderStatus.TOTE_LOCATION,PackOrderStatus.TOTE_USER,PackOrderStatus.TOTE_PICK_GROUP,PackOrderStatus.TOTE_LINES});

        this.viewToteManager = new DefaultViewManager(toteCols, toteViews, this);

        // The tooltip returns getDetail's compact hover HTML. It returns null, so no tooltip
        // shows, while the field is still unassigned, when the mouse is below the last row, or
        // when the row has no product description data.
        this.toteTable =
            new EclipseTable(this.viewToteManager, false, false, true, false) 
            	{
                    @Override
                    public String getToolTipText(MouseEvent event) 
                    {
                        if(PackOrderStatus.this.toteTable == null)
                        	return null;

                        int row = rowAtPoint(event.getPoint());
                        if(row < 0)
                        	return null;

                        if(PackOrderStatus.this.toteTable.getAdditionalData(PackOrderStatus.PROD_DESC, row).toString().isEmpty())
                        	return null;

                        return getDetail("Tote", row, true);
                    }
                };
        this.toteTable.setName("toteTable");
        this.toteTable.setHelpID("toteTable");
        // The popup item's command "Display Details" reaches actionPerformed, which always shows
        // the detail pane.
        this.toteTable.addPopupItem("Display Details", this, false, false);
        this.toteTable.addTableInputChangeListener(this);
        addViewOnlyComponent(this.toteTable);

        // On each selection change the detail pane is rewritten with the full HTML for the
        // selected row, and the caret is moved to 0 so the pane scrolls back to the top. An empty
        // selection leaves the previous text in place.
        this.toteTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() 
        	{
                public void valueChanged(ListSelectionEvent e) 
                {
                    if(PackOrderStatus.this.toteTable == null)
                    	return;

                    int row = PackOrderStatus.this.toteTable.getSelectedRow();
                    if(row < 0) 
                    { 
                    	return; 
                    }

                    PackOrderStatus.this.detailLabel.setText(PackOrderStatus.this.getDetail("Tote", row, false));
                    PackOrderStatus.this.detailLabel.setCaretPosition(0);
                }
            });
        // Switching focus between the tables repaints the detail pane with this table's current
        // selection, so the pane always describes the table the user is in.
        this.toteTable.addFocusListener(new FocusAdapter() 
        	{
                /* (non-Javadoc)
                 * @see java.awt.event.FocusAdapter#focusGained(java.awt.event.FocusEvent)
                 */
                @Override
                public void focusGained(FocusEvent e) 
                {
                    super.focusGained(e);
                    
                    int row = PackOrderStatus.this.toteTable.getSelectedRow();
                    if(row < 0) 
                    { 
                    	return; 
                    }

                    PackOrderStatus.this.detailLabel.setText(PackOrderStatus.this.getDetail("Tote", row, false));
                    PackOrderStatus.this.detailLabel.setCaretPosition(0);
                }
            });
        // Only the Pack column can be edited, and only for rows whose status (column 2, the same
        // index as TOTE_STATUS) is STAGED, NOT IN PROCESS or UNPACKED, compared without case. This
        // is the same status set that Select All uses.
        this.toteTable.setEditabilityVerifier(new EditabilityVerifier() 
        	{
                /* (non-Javadoc)
                 * @see com.obnedor.table.EditabilityVerifier#verifyEditability(int, int)
                 */
                @Override
                public boolean verifyEditability(int row, int col) 
                {
                    String status = PackOrderStatus.this.toteTable.getIDValueAtAbsolute(row, 2).toString();
                    if(col == PackOrderStatus.TOTE_PACK && (status.equalsIgnoreCase("STAGED") || status.equalsIgnoreCase("NOT IN PROCESS") || status.equalsIgnoreCase("UNPACKED"))) 
                    {
                        return true;
                    }
                    return false;
                }
            });
        // A double-click on a row shows the detail pane; it never hides it.
        this.toteTable.addMouseListener(new MouseAdapter() 
        	{
                /* (non-Javadoc)
                 * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
                 */
                @Override
                public void mouseClicked(MouseEvent e) 
                {
                    if(e.getClickCount() == 2) 
                    {
                        toggleDetailPane(true);
                    }
                }
            });
    }

    /**
     * Create the carton table
     */
    private synchronized void createCartonTable() 
    {
        // The eleven columns follow the CARTON_* constants 0 to 10, and the last column draws
        // images through ImageCellRenderer. The "Carton ID" column (CARTON_REC_ID, 8) is in none
        // of the three views, yet updateSelectedCarton and printLabels read it.
        EclipseTableColumn[] cartonCols = new EclipseTableColumn[11];
        cartonCols[0] = TableColumnFactory.createCheckBoxColumn("Pack", 4);
        cartonCols[1] = TableColumnFactory.createReadOnlyColumn("Carton", false, 20);
        cartonCols[2] = TableColumnFactory.createReadOnlyColumn("Status", false, 8);
        cartonCols[3] = TableColumnFactory.createReadOnlyColumn("Location", false, 10);
        cartonCols[4] = TableColumnFactory.createReadOnlyColumn("Type", false, 8);
        cartonCols[5] = TableColumnFactory.createReadOnlyColumn("User", false, 10);
        cartonCols[6] = TableColumnFactory.createReadOnlyColumn("Pick Group", false, 8);
        cartonCols[7] = TableColumnFactory.createReadOnlyColumn("Lines", false, 5);
        cartonCols[8] = TableColumnFactory.createReadOnlyColumn("Carton ID", false, 10);
        cartonCols[9] = TableColumnFactory.createReadOnlyColumn("Tracking #", false, 15);
        cartonCols[10] = TableColumnFactory.createReadOnlyColumn(" ",       new ImageCellRenderer(), false, 1);
        cartonCols[PackOrderStatus.CARTON_ICON].setComparator(new NumberCellComparator());

        // Main View shows the icon column. Detail View adds user, pick group and lines. Inquiry
        // View, index 2, replaces those with the tracking number.
        TableView[] cartonViews = new TableView[3];
        cartonViews[0] =
                new TableView("Main View",
                              new int[]{
                                      PackOrderStatus.CARTON_PACK,PackOrderStatus.CARTON_ICON, PackOrderStatus.CARTON_ID, PackOrderStatus.CARTON_STATUS, PackOrderStatus.CARTON_LOCATION, PackOrderStatus.CARTON_TYPE});
        cartonViews[1] =
                new TableView("Detail View",
                              new int[]{
                                      PackOrderStatus.CARTON_PACK,PackOrderStatus.CARTON_ID, PackOrderStatus.CARTON_STATUS, PackOrderStatus.CARTON_LOCATION, PackOrderStatus.CARTON_TYPE, PackOrderStatus.CARTON_USER,PackOrderStatus.CARTON_PICK_GROUP, PackOrderStatus.CARTON_LINES});
        cartonViews[2] =
                new TableView("Inquiry View",
                              new int[]{
                                      PackOrderStatus.CARTON_PACK,PackOrderStatus.CARTON_ID, PackOrderStatus.CARTON_STATUS, PackOrderStatus.CARTON_LOCATION, PackOrderStatus.CARTON_TYPE, PackOrderStatus.CARTON_USER,PackOrderStatus.CARTON_TRACKING});

        this.viewCtnManager = new DefaultViewManager(cartonCols, cartonViews, this);
        // The inquiry constructor's flag selects view index 2 before the table is built on this
        // manager.
        if(this.inqView)
        	this.viewCtnManager.setView(2);

        // Unlike the tote table, this tooltip appears for every carton row. When the row has no
        // items, getDetail adds a "no items packed" line.
        this.cartonTable =
            new EclipseTable(this.viewCtnManager, false, false, true, false) 
        	{
                @Override
                public String getToolTipText(MouseEvent event) 
                {
                    if(PackOrderStatus.this.cartonTable == null)
                    	return null;

                    int row = rowAtPoint(event.getPoint());
                    if(row < 0)
                    	return null;

                    return getDetail("Carton", row, true);
                }
            };
        this.cartonTable.addPopupItem("Display Details", this, false, false);
        this.cartonTable.addTableInputChangeListener(this);
        this.cartonTable.setName("cartonTable");
        this.cartonTable.setHelpID("cartonTable");
        
        addViewOnlyComponent(this.cartonTable);

        // This does the same job as the tote selection listener, but builds carton HTML, which can
        // hold clickable carton links.
        this.cartonTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() 
        	{
                /* (non-Javadoc)
                 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
                 */
                public void valueChanged(ListSelectionEvent e) 
                {
                    if(PackOrderStatus.this.cartonTable == null)
                    	return;

                    int row = PackOrderStatus.this.cartonTable.getSelectedRow();
                    if(row < 0) 
                    { 
                    	return; 
                    }

                    PackOrderStatus.this.detailLabel.setText(PackOrderStatus.this.getDetail("Carton", row, false));
                    PackOrderStatus.this.detailLabel.setCaretPosition(0);
                }
            });
        // Regaining focus repaints the detail pane for the carton table's current selection.
        this.cartonTable.addFocusListener(new FocusAdapter() 
        	{
                /* (non-Javadoc)
                 * @see java.awt.event.FocusAdapter#focusGained(java.awt.event.FocusEvent)
                 */
                public void focusGained(FocusEvent e) 
                {
                    super.focusGained(e);
                    
                    int row = PackOrderStatus.this.cartonTable.getSelectedRow();
                    if(row < 0) 
                    { 
                    	return; 
                    }

                    PackOrderStatus.this.detailLabel.setText(PackOrderStatus.this.getDetail("Carton", row, false));
                    PackOrderStatus.this.detailLabel.setCaretPosition(0);
                }
            });
        // A double-click on a carton row shows the detail pane.
        this.cartonTable.addMouseListener(new MouseAdapter() 
    	{
            /* (non-Javadoc)
             * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
             */
            @Override
            public void mouseClicked(MouseEvent e) 
            {
                if(e.getClickCount() == 2) 
                {
                    toggleDetailPane(true);
                }
            }
        });            
    }

    /**
     * Create the Bottom panel
     * 
     * @return
     */
    private JPanel createBottomPanel() 
    {
        // createDetail must run first, because detailInfo is added to this panel below.
        createDetail();

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();
        // The status bar sits in grid row 0 and the detail scroll pane in row 1, with no insets.
        // Both have weight 1 so they stretch across the full width.
        gc.insets = new Insets(0, 0, 0, 0);

        gc.gridx = 0;
        gc.gridy = 0;
        gc.weighty = 1;
        gc.weightx = 1;
        panel.add(createStatusBar(), gc);
        
        gc.gridy = 1;
        panel.add(this.detailInfo, gc);

        return panel;
    }

    /* (non-Javadoc)
     * This is used to create the GUI for the detail linked fields (Totes and Cartons)
     */
    private void createDetail() 
    {
    	// Read-only HTML view. honorDisplayProperties makes the HTML text use the font set on the
    	// component, and that font is copied from a plain JLabel so the detail text matches the
    	// other labels.
    	this.detailLabel = new JEditorPane();
    	this.detailLabel.setContentType("text/html");
        this.detailLabel.setEditable(false);
        this.detailLabel.putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
        this.detailLabel.setFont((new JLabel()).getFont());
        this.detailLabel.setForeground(UIManager.getColor("EclipseLabelValueColor"));
        
        // getDetail writes carton links with an href of "C#" plus the carton number. Activating
        // one strips the two-character prefix and selects that carton. For example, "C#12345"
        // focuses carton "12345".
        this.detailLabel.addHyperlinkListener(new HyperlinkListener() {
        	  public void hyperlinkUpdate(HyperlinkEvent hle) {
        	    if (HyperlinkEvent.EventType.ACTIVATED.equals(hle.getEventType())) 
        	    {
        	      String actionLink = hle.getDescription();
        	      if (actionLink.startsWith("C#"))
        	    		  focusCarton(actionLink.substring(2));  
        	    }
        	  }
        	});

        // The pane starts hidden with a fixed preferred height of 170, and toggleDetailPane shows
        // or hides it.
        this.detailInfo = new JScrollPane(this.detailLabel);
        this.detailInfo.setBackground(Color.white);
        this.detailInfo.setBorder(BorderFactory.createLineBorder(Color.gray));
        this.detailInfo.setVisible(false);
        this.detailInfo.setPreferredSize(new Dimension(this.detailInfo.getPreferredSize().width, 170));
    }
    /**
     * Move focus on the carton id passed if found in carton table.
     * @param cartonNumber String
     */
    protected void focusCarton(String cartonNumber) 
    {
    	// An empty number, or one not found in the CARTON_ID column, leaves the table unchanged.
    	// Only the first exact match is selected, at cell column 0, which fires the selection
    	// listener and repaints the detail.
    	if(! cartonNumber.isEmpty())
    	{
	    	int cnt = this.cartonTable.getRowCount();
	    	for(int row = 0; row < cnt; row++)
	    	{
	    		if(this.cartonTable.getIDValueAtAbsolute(row, PackOrderStatus.CARTON_ID).equals(cartonNumber))
	    		{
	    			this.cartonTable.selectCellAt(row, 0);
	    			return;
	    		}
	    	}
    	}
    }
    /**
     * Generate the detail information for a row in the tote or carton table
     *
     * @param row
     * @return
     */
    private String getDetail(String idHeader, int row, boolean hover) 
    {
        // Callers pass "Tote" or "Carton", and only the first letter decides the branch: "T" reads
        // the tote table, anything else the carton table. With hover true it builds a 400-wide
        // table capped at 10 entries; otherwise it builds full 600-wide tables with a master
        // carton line and carton links. All lists come from the extra data that getStatusData
        // attached to each row.
        String id = "";
        String masterId = "";
        String qtyHeader = "";
        Boolean isMasterhere = true;
        EDynArray descs = new EDynArray();
        EDynArray qtys = new EDynArray();
        EDynArray uoms = new EDynArray();
        EDynArray cartons = new EDynArray();
        EDynArray cStats = new EDynArray();
        
        if(idHeader.startsWith("T")) 
        {
        	qtyHeader = "Quantity";
            // A tote with a blank ID is labelled by its status, the same fallback
            // updateSelectedTotes uses.
            id = this.toteTable.getIDValueAtAbsolute(row, PackOrderStatus.TOTE_ID);
            if(id.isEmpty())
            	id = this.toteTable.getIDValueAtAbsolute(row, PackOrderStatus.TOTE_STATUS);
            descs = this.toteTable.getAdditionalData(PackOrderStatus.PROD_DESC, row);
        	qtys = this.toteTable.getAdditionalData(PackOrderStatus.QTY, row);
        	uoms = this.toteTable.getAdditionalData(PackOrderStatus.UOM, row);
        } 
        else 
        {
        	qtyHeader = "Packed";
            id = this.cartonTable.getIDValueAtAbsolute(row, PackOrderStatus.CARTON_ID);
            descs = this.cartonTable.getAdditionalData(PackOrderStatus.PROD_DESC, row);
            qtys = this.cartonTable.getAdditionalData(PackOrderStatus.QTY, row);
        	uoms = this.cartonTable.getAdditionalData(PackOrderStatus.UOM, row);
            masterId = this.cartonTable.getAdditionalData(PackOrderStatus.MSTR_ID, row).toString();
            // The contained-carton list and its statuses are read only for carton IDs beginning
            // with "0010". For other cartons both stay empty, and the carton section below is left
            // out.
            if(id.startsWith("0010")) 
            {
            	cartons = this.cartonTable.getAdditionalData(PackOrderStatus.CTNS, row);
            	cStats = this.cartonTable.getAdditionalData(PackOrderStatus.CSTATS, row);
            }
            // When the row's icon cell shows "carton2-16.png", the master carton ID is printed
            // without a link. Otherwise it becomes a clickable C# link.
            isMasterhere = ! "carton2-16.png".equals(this.cartonTable.getDisplayValueAtAbsolute(row, PackOrderStatus.CARTON_ICON)) ;
        }
        String display = "<html>";
        if(hover)
        {
        	// rowCount carries on from the items loop into the cartons loop, so the limit of 10
        	// applies to both together. For example, 8 items and 5 cartons show all 8 items, then
        	// 2 cartons, then the "More" line.
        	int hoverLimit = 10;
        	int rowCount = 0;
            display += " <table width='400'>";
            display += "   <tr bgcolor=\"#CCCC99\" font color=blue>";
            display += "      <td width='20%'><b>" + qtyHeader + "</b></td>";
            display += "      <td width='80%'><b>Product Description</b></td>";
            display += "   </tr>";
            // The delimiter count of the descriptions sets how many entries there are. Quantities
            // and units are read at the same position x, so the three lists must stay parallel.
            // Quantity and unit are joined with no space; for example, "5" and "EA" show as "5EA".
            int qtyCount = Tools.dcount(descs, '\u00fd');
            // With no descriptions, a single placeholder row is written instead of item rows.
            if (qtyCount == 0)
            {
            	 display += "   <tr font color=black>";
                 display += "   <td width='10%'> </td>";
                 display += "   <td width='90%'> There are no items packed </td>";
            }
            for(int x = 1; x <= qtyCount; x++)
            {
            	 display += "   <tr font color=black>";
                 if (rowCount >= hoverLimit) 
                 {
                 	display += "   <td width='10%'></td>";
                 	display += "   <td width='90%'><font color=red size=2><b>(More...Double Click to see All)</b></font></td>";
                 	display += "   </tr>";			
                 	break; 
                 }
                 display += "   <td width='10%'>" + qtys.get(1, x, 1) + uoms.get(1, x, 1) + "</td>";
            	 display += "   <td width='90%'>" + descs.get(1, x, 1) + "</td>";
                 display += "   </tr>";
                 rowCount++;
            }	            
            display += " </table>";
            
            // The carton section is added only when Tools.uniBoolean accepts the cartons list,
            // which for cartons outside the "0010" prefix has stayed empty.
            if(Tools.uniBoolean(cartons))
            {
                display += " <table width='400'>";
                display += "   <tr bgcolor=\"#CCCC99\" font color=blue>";
                display += "      <td width='20%'><b>" + qtyHeader + "</b></td>";
            	display += "      <td width='80%'><b>Carton Number</b></td>";
            	display += "   </tr>";
            	int ctnCount = Tools.dcount(cartons, '\u00fd');
                if (ctnCount == 0)
                {
                	 display += "   <tr font color=black>";
                     display += "   <td width='10%'> </td>";
                     display += "   <td width='90%'> There are no cartons packed </td>";
                }
                for(int x = 1; x <= ctnCount; x++)
                {
                	 display += "   <tr font color=black>";
                     if (rowCount >= hoverLimit) 
                     {
                     	display += "   <td width='10%'></td>";
                     	display += "   <td width='90%'><font color=red size=2><b>(More...Double Click to see All)</b></font></td>";
                     	display += "   </tr>";			
                     	break; 
                     }
                	 display += "   <td width='10%'>" + cStats.get(1, x, 1)  + "</td>";
                	 display += "   <td width='90%'>" + cartons.get(1, x, 1) + "</td>";
                     display += "   </tr>";
                     rowCount++;
                }	            
                display += " </table>";            
                display += "</html>";	
            }
           	return display;
        }
        display += "<table width='600' align='left' COLGROUP span='2' bgcolor=white>";
        display += "   <tr><td>";
        display += "      <table width='600' align='left' COLGROUP span='2' font color=black size=3>";
        // The master line appears only for carton rows with a non-empty master ID. Its caption
        // uses masterCartonType, and the link form is handled by the hyperlink listener from
        // createDetail.
        if(idHeader.startsWith("C") && ! masterId.isEmpty()) 
        {
        	display += " <tr><td width='50%'><font color=black>" + idHeader + ": <font color=red size=3><b>" +  id + "</b></font></td>";
        	if(isMasterhere)
        		display += "<td width='50%'><font color=black>" + this.masterCartonType + " Carton: <font color=red size=3><b><a href='C#" + masterId + "'>" +  masterId + "</a></b></font></td>";
        	else
        		display += "<td width='50%'><font color=black>" + this.masterCartonType + " Carton: <font color=red size=3><b>"+  masterId + "</b></font></td>";
        }
        else
        	display += " <tr><td width='100%'><font color=black>" + idHeader + ": <font color=red size=3><b>"+  id + "</b></font></td>";
        display += "        </td></tr>";
        display += "      </table>";
        display += "   </td></tr>";
        display += "   <tr><td>";
        display += "<table width='600' align='left' COLGROUP span='2' bgcolor=white>";
        display += "   <tr><td>";
        display += "     <table font size=4 width='600' align='left' COLGROUP span='2'>";
        display += "       <tr bgcolor=\"#CCCC99\" font color=blue>";
        display += "         <td width='20%'><b>" + qtyHeader + "</b></td>";
        display += "         <td width='80%'><b>Product Description</b></td>";
        display += "       </tr>";
        // The full view lists every item, with no cap of 10.
        int qtyCount = Tools.dcount(descs, '\u00fd');
        if (qtyCount == 0)
        {
       	 	display += "   <tr font color=black>";
        	display += "   <td width='10%'> </td>";
        	display += "   <td width='90%'> There is no item packed </td>";
        }
        for(int x = 1; x <= qtyCount; x++)
        {
       	 display += "   <tr font color=black>";
       	 display += "   <td width='10%'>" + qtys.get(1, x, 1) + uoms.get(1, x, 1) + "</td>";
       	 display += "   <td width='90%'>" + descs.get(1, x, 1) + "</td>";
            display += "   </tr>";
        }
        display +=  " </table>";
        if(Tools.uniBoolean(cartons))
        {
            display += "   <tr><td>";
            display += "     <table font size=4 width='600' align='left' COLGROUP span='2'>";
            display += "       <tr bgcolor=\"#CCCC99\" font color=blue>";
            display += "         <td width='20%'><b>" + qtyHeader + "</b></td>";
        	display += "         <td width='80%'><b>Carton Number</b></td>";
        	display += "       </tr>";
        	int ctnCount = Tools.dcount(cartons, '\u00fd');
            if (ctnCount == 0)
            {
            	 display += "   <tr font color=black>";
                 display += "   <td width='10%'> </td>";
                 display += "   <td width='90%'> There are no cartons packed </td>";
            }
            for(int x = 1; x <= ctnCount; x++)
            {
            	 display += "   <tr font color=black>";
            	 display += "   <td width='10%'>" + cStats.get(1, x, 1)  + "</td>";
            	 // Contained cartons whose status is exactly "----" are printed as plain text.
            	 // Every other carton becomes a C# link that focusCarton can follow.
            	 if("----".equals(cStats.get(1, x, 1).toString()))
            		 display += "   <td width='90%'>" + cartons.get(1, x, 1) + "</td>";
            	 else
            		 display += "   <td width='90%'><a href='C#" + cartons.get(1, x, 1).toString() + "'>" + cartons.get(1, x, 1) + "</a></td>";
                display += "   </tr>";
            }
            display += " </table>";            
        }
        
        display += " </table>";        
        display += "</html>";

        return display;
    }

	/**
     * Create the button panel
     * 
     * @return
     */
    private JPanel createButtonPanel() 
    {
        // actionPerformed compares the master button's command with this field. This panel is
        // built only outside inquiry mode, so in inquiry mode the label stays empty.
        this.masterCartonLabel = "Start " + this.masterCartonType + " Packing";  
    	
        // The three main buttons share margins of 0 and 18, while Quick Pack uses 10 and 15. The
        // mnemonics are S, T, P and Q.
        this.shipLabelButton = createButton(SHIP_LABEL_ICON, "Shipping Labels", 'S', 0, 18, 1, 18);
        this.masterCartonButton   = createButton(PALET_ICON, this.masterCartonLabel, 'T', 0, 18, 1, 18);
        this.packButton = createButton(PACK_ICON, "Start Packing", 'P', 0, 18, 1, 18);
        this.quickButton = createButton(QUICK_ICON, "Quick Pack", 'Q', 10, 15, 10, 15);

        // All four buttons are registered for view-only, including those left out of the panel
        // below.
        addViewOnlyComponent(this.shipLabelButton);
        addViewOnlyComponent(this.masterCartonButton);
        addViewOnlyComponent(this.packButton);
        addViewOnlyComponent(this.quickButton);

        // A one-row grid of four slots. A blank label fills the slot of a missing master or quick
        // button, so Start Packing always sits in the last column. The master button is added only
        // when Tools.uniBoolean accepts masterCartonType.
        JPanel panel = new JPanel(new GridLayout(1, 4, 2, 0));
        panel.add(this.shipLabelButton);
        if(Tools.uniBoolean(this.masterCartonType))
        {
        	panel.add(this.masterCartonButton);
        }
        else
        {
        	panel.add(new JLabel(" "));
        }
        if(this.allowQuickPack){
            panel.add(this.quickButton);
        }
        else
        {
        	panel.add(new JLabel(" "));        	
        }
        panel.add(this.packButton);

        return panel;
    }

    /**
     * Create a button for the button panel
     * @param image
     * @param name
     * @param mChar
     * @param top 
     * @param left
     * @param bottom
     * @param right
     * @return
     */
    public EButton createButton(ImageIcon image, String name, char mChar, int top, int left, int bottom, int right) 
    {
    	// The component name is the label with spaces turned into underscores, for example "Quick
    	// Pack" becomes "Quick_Pack". The action command keeps the original text, which
    	// actionPerformed matches. The button cannot take focus, so clicking it leaves keyboard
    	// focus in the tables.
    	EButton b = new EButton(name.replace(' ', '_'), image);
    	b.setMargin(new Insets(top, left, bottom, right));
        b.setFocusPainted(false);
        b.setFocusable(false);
        b.setMnemonic(mChar);
        b.setActionCommand(name);
        b.addActionListener(this);
        b.setText(name);
        return b;
    }

    /**
     * Create the status bar
     * 
     * @return
     */
    private EclipseStatusBar createStatusBar() 
    {
        // The branch text is filled in by frameOpened. The red "View Only" text is set only if
        // viewOnly was true when the pane was built.
        this.branchLabel = new ELabel("branch_lbl");
        this.viewOnlyLabel = new ELabel("viewOnly_lbl");
        this.viewOnlyLabel.setForeground(Color.red);
        if(this.viewOnly)
        	this.viewOnlyLabel.setText("View Only");

        this.statusBar = new EclipseStatusBar();
        // Width weights of 5.0 and 1.0 give the branch section most of the status bar.
        this.statusBar.add("Branch: ", this.branchLabel, 5.0);
        this.statusBar.add("", this.viewOnlyLabel, 1.0);

        return this.statusBar;
    }

    /* (non-Javadoc)
     * @see com.obnedor.MenuContainer#getExternalMenus()
     */
    @Override
    public Component[] getExternalMenus() 
    {
        // The File menu's Exit item has the command "Exit", which actionPerformed uses to close.
        // The Options menu's checkbox is kept in detailPane, which frameOpened, toggleDetailPane
        // and the source check in actionPerformed all use, so this method must run before the
        // frame opens.
        this.menus = new EMenu[2];
        this.menus[0] = new EMenu("File", 'F');
        this.menus[0].addItem("Exit", 120, 123, this);

        this.menus[1] = new EMenu("Options", 'O', this, this);
        this.detailPane = this.menus[1].addCheckBoxItem("Show Detail", KeyEvent.VK_D, 0, false, false);
        this.detailPane.setSelected(this.showDetailPane);

        return this.menus;
    }

    /* (non-Javadoc)
     * @see com.obnedor.MenuContainer#hasExternalMenus()
     */
    @Override
    public boolean hasExternalMenus() 
    {
        // Always true, so the container asks getExternalMenus for the menus that create
        // detailPane.
        return true;
    }

	// --------------------------------------------------------------------------
	// attributes
	// --------------------------------------------------------------------------
    private boolean viewOnly = false;
    /**
     * Set only by the inquiry constructor. It hides the totes section, the Select All box and the
     * buttons, and selects the Inquiry View for cartons.
     */
    private boolean inqView = false;

    private String branch = "";
    private String orderID = "";
    /**
     * Filled in createButtonPanel and used as the master button's action command.
     */
    private String masterCartonLabel = "";
    /**
     * Sent as argument 2 of the status subroutine to narrow the totes loaded.
     */
    private EDynArray toteIDs = new EDynArray();
    private String cartonID = "";
    private String masterCartonType = "";
    private boolean selectCarton = false;

    /**
     * Public mode flags. Each pack button sets one of them just before closing; Exit and inquiry
     * use leave all three false.
     */
    public boolean allowQuickPack = false;
    public boolean quickPack = false;
    public boolean startPack = false;
    public boolean masterPack = false;
    private boolean showDetailPane = false;
    
    /**
     * Public copies of the selection results, reset in frameOpened and rebuilt by the pack
     * buttons.
     */
    public EDynArray selectedTotes = new EDynArray();
    public String selectedCarton = "";

    private InputField orderIDField;
    private InputField shipViaField;
    private EButton shipLabelButton;
    private EButton masterCartonButton;
    private EButton packButton;
    private EButton quickButton;
    private EButton refreshButton;
    private EclipseCheckBox selectAllTotes;
    private ECheckBoxMenuItem detailPane;

    private EclipseStatusBar statusBar;
    private ELabel branchLabel;
    private ELabel viewOnlyLabel;

    private EclipseTable toteTable;
    private EclipseTable cartonTable;
    private DefaultViewManager viewCtnManager;
    private DefaultViewManager viewToteManager;
    private EMenu[] menus;
    private JScrollPane detailInfo;
    private JEditorPane detailLabel;
    private EclipseCollapsiblePane collTotePane;
    
    /**
     * Column indices for the tote table. They must match the positions in createToteTable's column
     * array and are used with the absolute-row accessors.
     */
    public static int TOTE_PACK = 0;
    public static int TOTE_ID = 1;
    public static int TOTE_STATUS  = 2;
    public static int TOTE_LOCATION = 3;
    public static int TOTE_USER = 4;
    public static int TOTE_PICK_GROUP = 5;
    public static int TOTE_LINES = 6;
    
    /**
     * Column indices for the carton table, matching createCartonTable's array. CARTON_REC_ID is
     * hidden in every view but is still read for the selected carton and the label print.
     */
    public static int CARTON_PACK = 0;	
    public static int CARTON_ID = 1;
    public static int CARTON_STATUS = 2;
    public static int CARTON_LOCATION = 3;
    public static int CARTON_TYPE = 4;
    public static int CARTON_USER = 5;
    public static int CARTON_PICK_GROUP = 6;
    public static int CARTON_LINES = 7;
    public static int CARTON_REC_ID = 8;
    public static int CARTON_TRACKING = 9;
    public static int CARTON_ICON = 10;
    /**
     * Attribute position in printLabels' atData that carries the "S038~" entry built from the
     * first carton.
     */
    public static final int CTN_GENS = 12;

    /**
     * Keys that pair each row's extra data in getStatusData with the lookups in getDetail and
     * printLabels. A key must be identical at both ends to be found.
     */
    private static final String PROD_DESC = "Desc";
    private static final String QTY = "Qty";
    private static final String UOM = "Uom";
    private static final String MSTR_ID = "Master";
    private static final String CTNS = "Cartons";
    private static final String CSTATS = "Stat";

    /**
     * The button icons are loaded once, when the class is initialized, and shared by every
     * instance.
     */
    public static ImageIcon SHIP_LABEL_ICON = ImageLoader.getImageIcon("freight_32.png");
    public static ImageIcon PACK_ICON = ImageLoader.getImageIcon("cartonPack.png");
    public static ImageIcon QUICK_ICON = ImageLoader.getImageIcon("cartonQuickPack.png");
    public static ImageIcon PALET_ICON = ImageLoader.getImageIcon("palet.png");
	/**
	 * The class name identifies the source both in the error log dialog and in the logger.
	 */
	private static final String CLASS_NAME = PackOrderStatus.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

}
