/*
 * Edits the delivery labels of one order line, where each label has a quantity, a label group and
 * a comment. On open, frameOpened fetches the line item from LineItemService using ids and
 * quantities read from the ledger detail, then fills the header labels, the Label Per field and a
 * three-column table. Any edit sets the changed flag, and a label group typed into the table that
 * is new to both the line item and the ledger is appended to the ledger's item tag groups. On
 * close, the rows are validated against the ordered quantity, and the user may save, which writes
 * the rows back to the line item and sends it to the server. Table edits and validation use
 * lineItem, so frameOpened must have loaded it first.
 */
package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.framework.webserviceutilities.WebServiceException;
import com.obnedor.framework.webserviceutilities.XmlConverter;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.util.SolarWebServiceUtilities;
import com.intuit.dms.application.orderentry.api.LineItemService;
import com.intuit.dms.framework.domainobjects.lineitem.ItemTag;
import com.intuit.dms.framework.domainobjects.lineitem.LineItem;
import com.intuit.dms.framework.domainobjects.product.Product;
import com.intuit.dms.framework.domainobjects.product.UnitOfMeasure;
import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.persistence.solarsessionregistry.api.SessionToken;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ItemTagDetailEntry extends ContentPane {
    private static final long serialVersionUID = 1L;
    private static final String TITLE = "Delivery Label Detail";
    private static final Logger logger = Logger.getLogger(ItemTagDetailEntry.class);
    /**
     * Any header or table edit sets this, and only a successful server update clears it;
     * windowCloseAllowed reads it both to skip the prompt and to tell whether a save worked.
     */
    private boolean changed = false;
    private Ledger ledger;
    private EclipseTable itemTagsTable;
    /**
     * Supplies the line id, quantity, unit and product id that the server request is built from.
     */
    private LedgerDetail ledgerDetail = null;
    private JLabel description = new JLabel();
    private JLabel orderQuantityAndUOM = new JLabel();
    
    /**
     * Positions match the order in which createTablePanel fills the cols array: quantity, label
     * group, comment.
     */
    private static final int QUANTITY_COLUMN_INDEX = 0;
    private static final int PACKING_GROUP_COLUMN_INDEX = 1;
    private static final int COMMENT_COLUMN_INDEX = 2;

    private static final int MAX_QUANTITY_LEN = 6; 
    private static final int MAX_PACKING_GROUP_LEN = 20; 
    private static final int MAX_COMMENT_LEN = 35; 
    
    private InputField itemTagLabelPer;
    /**
     * Stays null until frameOpened loads it, and it is null again if that load fails.
     */
    private LineItem lineItem = null;
    
    /**
     * Leaves ledger and ledgerDetail null, so loading and saving need the three-argument
     * constructor.
     */
    public ItemTagDetailEntry() {
        super( TITLE );
    }
    
    public ItemTagDetailEntry(Ledger ledger, LedgerDetail ledgerDetail, boolean viewOnly) {
        this();
        this.ledger = ledger;
        this.ledgerDetail = ledgerDetail;
        // In view-only mode the registered view-only components are locked, and windowCloseAllowed
        // closes without validating or saving.
        super.setViewOnly(viewOnly);   
    }
    
    @Override
    public void initContent()
    {
        // createTablePanel must run before setDefaultFocus, since it is what assigns
        // itemTagsTable.
        setLayout( new BorderLayout() );
        
        // Create the top panel
        add( createTopPanel(), BorderLayout.NORTH );
        
        // Create the table panel
        add( createTablePanel(), BorderLayout.CENTER );
        
        // Set the title
        setTitle( TITLE );
        
        // Set the focus field
        setDefaultFocus( itemTagsTable );
    }
    
    @Override
    public void frameOpened(EclipseFrameEvent evt){
        // Loading waits until the frame opens, so that a failed load can show its error and close
        // the window it belongs to.
        updateViewFromModel();
       
    }
    
    private Component createTopPanel(){
        InputPanel panel = new InputPanel();
        panel.setBorder(new TitledBorder("Item Information"));
        panel.add( "Product Description", 'D', description );
        panel.add( "Qty/Unit", 'L', orderQuantityAndUOM );
        Validation val = new Validation( "D:,Item,Delivery Group", "" );
        itemTagLabelPer = new InputField("Label Per", val, -1, false);
        panel.add( "Label Per", itemTagLabelPer);
        // Label Per is the one editable header value; it is locked in view-only mode and marks the
        // pane changed when edited.
        addViewOnlyComponent(itemTagLabelPer);
        itemTagLabelPer.addInputChangeListener( this );
        return panel;
    }
    
    private Component createTablePanel()
    {
        EclipseTableColumn[] cols = new EclipseTableColumn[3];

        // Setup packing group validation & search
        Validation packingGroupValidation = new Validation( "S:VERF.ITEM.TAG.GROUP", "" );
        // The label group search and validation are given this order's ledger.
        packingGroupValidation.setOrderInformation( ledger, null, null );

        // Create the table columns
        cols[0] = TableColumnFactory.createNumberColumn( "Quantity", MAX_QUANTITY_LEN, 0, -1,
                true, 40 );
        cols[1] = TableColumnFactory.createInputTableColumn( "Delivery Label Group",
                packingGroupValidation, MAX_PACKING_GROUP_LEN, true, false, true, 110 );
        cols[2] = TableColumnFactory.createInputTableColumn( "Comment", null, MAX_COMMENT_LEN,
                true, false, true, 200 );

        // Create the table
        itemTagsTable = new EclipseTable( cols, true );
        itemTagsTable.setEnterToTabMap();
        // Cell edits arrive at inputValueChanged(TableInputChangeEvent), which tracks changes and
        // collects new label groups.
        itemTagsTable.addTableInputChangeListener( this );
        addViewOnlyComponent( itemTagsTable );
        
        // Put everything in a panel
        JPanel p = new JPanel( new BorderLayout() );
        p.setBorder( new TitledBorder( "Delivery Labels" ) );
        p.add( itemTagsTable.getScrollContainer(), BorderLayout.CENTER );
        p.setPreferredSize( new Dimension( 640, 300 ) );
        return p;
    }
    
    @Override
    public void inputValueChanged(InputChangeEvent evt){
        changed = true; 
    }
    
    @Override
    public void inputValueChanged( TableInputChangeEvent evt )
    {
        // The base handler runs first, then any edit marks the pane changed, and only label group
        // cells go on to the group bookkeeping.
        super.inputValueChanged( evt );
        changed = true;
        int columnIndex = evt.getColumn();
        if ( columnIndex ==  PACKING_GROUP_COLUMN_INDEX){
            String packingGroup = evt.getNewID();
            boolean isExistingPackingGroup = false;
            // A group that is already on the line item needs nothing more; any other group is
            // looked up among the values of the ledger's ITEM_TAG_GROUPS field.
            if (!lineItem.getPackingGroups().contains( packingGroup )){
                EDynArray itemTagGroupsEDA = ledger.getEField(Ledger.ITEM_TAG_GROUPS);
                int numValues = itemTagGroupsEDA.dcount(1);
                // Walks values 1 to numValues of attribute 1 and stops at the first exact match.
                for (int i=1; !isExistingPackingGroup && i<=numValues; i++){
                    String existingPackingGroup = itemTagGroupsEDA.get(1, i).toString();
                    isExistingPackingGroup = packingGroup.equals( existingPackingGroup );
                }
                if (! isExistingPackingGroup){
                    // Example: if the ledger holds A and B, typing C appends it so the ledger
                    // holds A, B and C, while typing B again leaves the ledger unchanged.
                    itemTagGroupsEDA.append(1, packingGroup);
                    ledger.setField(Ledger.ITEM_TAG_GROUPS, itemTagGroupsEDA);
                }
            }
        }
    }
    
    /**
     * Steps run in this order: view-only panes close at once, invalid data blocks the close even
     * when nothing changed, and valid unchanged data closes without a prompt.
     */
    @Override
    public boolean windowCloseAllowed()
    {
        // Check view only flag
        if ( isViewOnly() )
        {
            return true;
        }
        
        // Verify the new item tag information
       if ( !isDataValid() )
       {
           return false;
       }
        
        // Check if the data has changed
        if ( !changed )
        {
            return true;
        }
        
        // Ask the users if they want to keep the changes
        boolean isCloseAllowed = false;
        // Result 6 saves and closes once the save succeeds, result 1 closes without saving, and
        // any other result keeps the window open.
        int result = EclipseOptionPane.showConfirmDialog
                ("ConfirmCloseItemTagDetailEntry", this, "Do you want to save your changes?","Save Changes?", 
                        EclipseOptionPane.YES_NO_CANCEL_OPTION );
        if ( result == EclipseOptionPane.YES_OPTION )
        {
            updateModelFromView();
            // updateModelFromView clears changed only when the server update succeeds, so a failed
            // save keeps the window open.
            isCloseAllowed = !changed;
        }
        else if ( result == EclipseOptionPane.NO_OPTION )
        {
            isCloseAllowed = true;
        }
        
        // Get ready to leave
        if ( isCloseAllowed )
        {
            // Stops table change events reaching this pane once it is allowed to close.
            itemTagsTable.removeTableInputChangeListener( this );
        }
        return isCloseAllowed;
    }

    
    /**
     * Returns true when every row that has a quantity also has a label group, and the quantities
     * either total zero or add up to the line's ordered quantity. Otherwise it shows a message
     * explaining the mismatch.
     */
    private boolean isDataValid()
    {
        boolean isDataValid = false;

        int numRows = itemTagsTable.getRowCount();
        // These local indexes have the same values as QUANTITY_COLUMN_INDEX and
        // PACKING_GROUP_COLUMN_INDEX.
        int QUANTITY_COLUMN = 0;
        int PACKING_GROUP_COLUMN = 1;
        int totalQuantity = 0;
        boolean quantitiesHaveMatchingNonNullPackingGroups = true;
        // Reads rows 0 to numRows - 2, so the last row is never checked, and the loop stops at the
        // first quantity that has no group.
        for ( int row = 0; quantitiesHaveMatchingNonNullPackingGroups && row < numRows - 1; row++ )
        {
            // get values
            String quantityValue = itemTagsTable.getIDValueAt( row, QUANTITY_COLUMN );
            String packingGroupValue = itemTagsTable.getIDValueAt( row, PACKING_GROUP_COLUMN );
            
            // test values
            if (quantityValue.length() > 0){
                int quantity = Integer.parseInt(quantityValue);
                // update total
                totalQuantity += quantity;
                 
                 // Rows with an empty quantity are skipped even when they name a group.
                 quantitiesHaveMatchingNonNullPackingGroups = packingGroupValue.length() > 0;
            }    
        }
        
        
        String message = "";
        String message2 = "Please make sure that the sum of the Delivery Label quantities is equal to the order quantity.";
        String helpKey = "InvalidQuantityError";
       
        // A total of zero with all groups present passes straight away; any other total falls
        // through to the comparison with the ordered quantity below.
        isDataValid = totalQuantity == 0  && quantitiesHaveMatchingNonNullPackingGroups;
        
        if ( !isDataValid )
        {   
            if (! quantitiesHaveMatchingNonNullPackingGroups){
                message =  "You have specified an order quantity without specifying a packing group";
                message2 = "Please make sure to specify a corresponding packing group."; 
            }
            else {
                // Example: with 10 ordered, rows of 4 and 3 total 7 and give the "only assigned 7"
                // message, rows of 6 and 6 total 12 and give the "have assigned 12" message, and
                // rows of 4 and 6 pass.
                int orderQuantity = lineItem.getQuantity();
                if ( totalQuantity < orderQuantity )
                {
                    message = "You have specified " + orderQuantity + " items in your order, but have only assigned " +
                            totalQuantity + " of them.";
                }
                else if ( totalQuantity > orderQuantity)
                {
                    message = "You have specified " + orderQuantity + " items in your order, but have assigned " +
                            totalQuantity + " of them.";
                }
                else {
                    isDataValid = true;
                }
            }
        }
        
        if ( !isDataValid )
        {
            // Set dialog message & display
            EclipseOptionPane.showMessageDialog(
                    helpKey,
                    this,
                    message + "\n\n" + message2 );
        }
        return isDataValid;
    }
    
    
    private void updateViewFromModel()
    {
        // A failed load has already shown its error and closed the window, so the view is left
        // unfilled.
        lineItem = getLineItemFromServer();
        if ( lineItem == null )
        {
            return;
        }
           
            
            itemTagLabelPer.setValue(lineItem.getLabelPerSetting());
            
            //we are only concerned with the first unit of measure
            String abbrStr = "";
            // Only the first unit of measure is shown, and the abbreviation stays empty when the
            // product has no units.
            if (lineItem.getProduct().getUnitsOfMeasure() != null){
                List<UnitOfMeasure> uomList = lineItem.getProduct().getUnitsOfMeasure();
                if (! uomList.isEmpty()){
                    abbrStr =  uomList.get(0).getAbbreviation();
                }
            } 
          
            orderQuantityAndUOM.setText( lineItem.getQuantity() + " " + abbrStr );
         
            //some logic to get only the first line of the description
            String desc = lineItem.getProduct().getDescription();
            // Keeps only the text before the first newline, so "Post\nTreated" is shown as "Post".
            int lineBreak = desc.indexOf('\n');
            if (lineBreak != -1){
                desc = desc.substring( 0, lineBreak );
            }
            description.setText( desc );
          
            // Update the tables
            itemTagsTable.setData( createTableData( lineItem ) );
        
    }
    
    private void updateModelFromView()
    {
        // Rows missing a quantity or a group are dropped by getTableData before they are sent.
        lineItem.setLabelPerSetting( itemTagLabelPer.getValue().toString() );
        lineItem.setItemTags( getTableData( itemTagsTable ) );
        updateLineItemOnServer(lineItem);
        
    }
  
    private LineItem getLineItemFromServer() {
        LineItem lineItem = null;
        
        try{
            
            LineItemService itws = SolarWebServiceUtilities.findServiceEndpoint(LineItemService.class);
            SessionToken session =	EclipseSession.getSessionDelegate().getSessionToken();
          
            
            // Retrieve the line item.
               
            // Build the header information
            lineItem = new LineItem();
            // The request is built from the ledger detail and sent as XML. The service's reply is
            // parsed into a new LineItem, which replaces this one.
            lineItem.setId( ledgerDetail.getLDID() );
            String uomAbbreviation = ledgerDetail.getField( LedgerDetail.ORIG_QTY );
            UnitOfMeasure uom = new UnitOfMeasure();
            uom.setAbbreviation( uomAbbreviation );
            lineItem.setUnitOfMeasure( uom );
            // Stored as an absolute value, so an ordered quantity of "-5" becomes 5.
            int quantityOrdered = Math.abs(Integer.parseInt( ledgerDetail.getField( LedgerDetail.QTY_ORDERED ) ));
            lineItem.setQuantity( quantityOrdered );
            Product p = new Product();
            p.setId( Integer.parseInt( ledgerDetail.getField( LedgerDetail.PRODUCT_ID ) ) );
            lineItem.setProduct( p );
            
            // Retrieve the information from the server
            String payload = itws.getLineItem(session, "-1", ledger.getID(), XmlConverter.objectToXml(lineItem));
            
            // Convert the information
            lineItem = XmlConverter.xmlToObject(payload, LineItem.class);
                        
        }catch(WebServiceException wse){
            // On any failure the error is logged and shown, the window is closed and null is
            // returned, which updateViewFromModel checks for.
            logger.error("Error retrieving LineItem from server", wse);
            lineItem = null;
            EclipseOptionPane.showErrorMessage("wseProdFromServer", this, "There is a problem loading the product information.");
            // Close the window
            closeWindow();
            
        }catch(Exception e){
            logger.error("Error retrieving LineItem from server", e);
            lineItem = null;
            EclipseOptionPane.showErrorMessage("wseProdFromServer", this, "There is a problem loading the product information.");
            // Close the window
            closeWindow();
        }
        
        return lineItem;
    }
    
    private void updateLineItemOnServer(LineItem lineItem){
        
        try{
            
            LineItemService itws = SolarWebServiceUtilities.findServiceEndpoint(LineItemService.class);
            SessionToken session =	EclipseSession.getSessionDelegate().getSessionToken();
            
                    
                // Update the information on the server
                itws.setLineItem(session, "-1", ledger.getID(), ledgerDetail.getLDID(), XmlConverter.objectToXml(lineItem));
                // Reached only after setLineItem returns normally, so windowCloseAllowed can treat
                // a cleared flag as a successful save.
                changed = false;
                        
        }catch(WebServiceException wse){
            // Update failures are logged and shown, and the window stays open with the edits.
            logger.error("Error updating LineItem on server", wse);
            EclipseOptionPane.showErrorMessage("wseProdFromServer", this, "There is a problem saving the product information.");
            
        }
    }
    
    private static String fixOutData(String value){
        // turns the encoded delimiter markers back into the dynamic array marks
      
        String retVal = value;
        if (retVal.contains(":AM;")){
            retVal = retVal.replaceAll(":AM;", EDynArray.AT_AM);
        }
        if (retVal.contains(":VM;")){
            retVal = retVal.replaceAll(":VM;", EDynArray.AT_VM);
        }
        if (retVal.contains(":SVM;")){
            retVal = retVal.replaceAll(":SVM;", EDynArray.AT_SVM);
        }
        if (retVal.contains(":SSVM;")){
            retVal = retVal.replaceAll(":SSVM;", EDynArray.AT_SSVM);
        }
        return retVal; 
    }
    
    private EDynArray createTableData( LineItem lineItem )
    {
        StringBuilder rowData = new StringBuilder();
        EDynArray fixedLineItem =  new EDynArray(fixOutData(lineItem.getItemTagList()));
        int itemTagCt = Tools.dcount(fixedLineItem, '\u00FE');
        for (int i = 1; i <= itemTagCt; i++){
            rowData.append(fixedLineItem.get(i, 1, 1).toInt());
            rowData.append('\u00FD');
            rowData.append(fixedLineItem.get(i, 2, 1).toString());
            rowData.append('\u00FD');
            rowData.append(fixedLineItem.get(i, 3, 1).toString());
            if (i < itemTagCt){
                rowData.append('\u00FE');
            }
        }
        return new EDynArray(rowData.toString());
    }
    private List<ItemTag> getTableData( EclipseTable table )
    {
        List<ItemTag> itemTags = new ArrayList<ItemTag>();
        
        // Get the table count
        int numRows = table.getRowCount();
        // Like isDataValid, the loop below never reads the last row, and rows are read only while
        // the table has exactly three columns.
        int numColumns = table.getColumnCount();
        
        // Extract the data from each row and update the model
        for ( int row = 0; row < numRows - 1; row++ )
        {
            if (numColumns == 3)
            {
                String quantityValue = table.getIDValueAt( row, QUANTITY_COLUMN_INDEX );
                String packingGroupValue = table.getIDValueAt( row, PACKING_GROUP_COLUMN_INDEX  );
            
                // Only rows that have both a quantity and a group become tags, and the comment may
                // be empty.
                if ( quantityValue.length() > 0 && packingGroupValue.length() > 0){
                    int quantity =  Integer.valueOf(table.getIDValueAt( row, QUANTITY_COLUMN_INDEX ));
                    String packingGroup = table.getIDValueAt( row, PACKING_GROUP_COLUMN_INDEX );
                    String comment = table.getIDValueAt( row, COMMENT_COLUMN_INDEX );
                    itemTags.add( new ItemTag(quantity, packingGroup, comment));
                }
            }
        }
        return itemTags;
    }
}
