package com.obnedor.orderentry.prodrels;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.orderentry.OESubroutine;
import com.intuit.dms.framework.logging.Logger;

import java.util.EnumMap;
import java.util.Map;

/**
 * This class stores related product data.
 * Note that you have to call the {@link #load} method
 * to actually read in data.
 * <p>
 * The methods for retrieving the product data (such as {@link #getParentDisplayData()} and {@link #getSubsDisplayData()}) will throw
 * IllegalStateExceptions if they are called and the load method has not been called successfully.
 * <p>
 * Issuing a new call to this object's load method will release all data associated with 
 * a given order entry file and refresh it with new data.
 */
public class RelatedItems {
    
    // Data members
    private EDynArray parentData;                                           // Display data for the parent item
    private Map<ParentAddlDataKeys, String> parentAddlData;                 // Any additional parent data, indexed by parent data keys.
    private EDynArray subsData;                                             // Display data for the subsituted items
    private Map<SubsAddlDataKeys, String> subsAddlData;                     // Additional subsititute data, indexed by subs data keys.
    private EDynArray requiredItemData;                                     // Contains "required" item display data, such as PN, description, and quantity.
    private Map<RequiredAddlDataKeys, String> requiredItemAddlData;         // Contains required item additional data, such as default UOM, related item LDIDs.
    private EDynArray relatedItemData;                                      // Contains related item display data, such as PN, description, and quantity.
    private Map<RelatedAddlDataKeys, String> relatedItemAddlData;           // Contains related item additional data, such as default UOM, related item LDIDs.
    private boolean isTagged;                                               // Tagged flag returned by OE.PROD.REL.GET.
    
    // Typesafe Enums
    
    /**
     * Commonly used keys for the <code>parentAddlData</code> map.
     */
    public enum ParentAddlDataKeys {
        FLAG,
        COMMENT,
        PARENT_LDIDS
    }
    
    /**
     * Commonly used keys for the <code>subsAddlData</code> map.
     */
    public enum SubsAddlDataKeys {
        PN_LIST,
        ITEM_NOTES
    };
    
    /**
     * Commonly used keys for the <code>relatedItemAddlData</code> map.
     */
    public enum RelatedAddlDataKeys {
        DEFAULT_UOM,
        LDID,
        AUTO_FILL
    };
    
    
    /**
     * Commonly used keys for the <code>requiredItemAddlData</code> map.
     */
    public enum RequiredAddlDataKeys {
        DEFAULT_UOM,
        LDID
    }
    
    /**
     * Mode for loading related items data; passed on to OE.PROD.REL.GET.
     * With <code>LDID</code> the line number is passed, otherwise the part number.
     */
    public enum LoadMode {
        LDID,
        SUBS,
        RELATED
    };
    
    private int shipQty = 0;
    private EDynArray relatedPNs = new EDynArray();
    private int parentLineItem = 0;                                             // The line item number of the parent item
    private String parentPN = "";                                               // The PN of the parent item
    private boolean isDataLoaded = false;
    
    
    private static final Logger LOGGER = Logger.getLogger( RelatedItems.class );
    
    /**
     * Tells whether or not data has been loaded into this <code>RelatedItems</code> object.
     * @return True if data has been loaded, otherwise false.
     */
    public boolean isDataLoaded() {
        return isDataLoaded;
    }
    
    /**
     * Whether or not the loaded data is tagged.
     * @return True if tagged, otherwise false.
     */
    public boolean isTagged() {
        return isTagged;
    }
    
    /**
     * The parent item's line number.
     * @return The line number.
     */
    public int getParentLineItem() {
        return parentLineItem;
    }
    
    /**
     * The parent item's part number.
     * @return The part number.
     */
    public String getParentPN() {
        return parentPN;
    }
    
    
    /**
     * The number of subsititute items.
     * @return The count.
     */
    public int getSubsCount() {
        // The count methods return 0 before a load instead of throwing like the display data
        // getters.
        if( !isDataLoaded ) return 0;
        
        return subsData.dcount();
    }
    
    /**
     * The number of required items.
     * @return The count.
     */
    public int getRequiredCount() {
        if( !isDataLoaded ) return 0;
        
        return requiredItemData.dcount();
    }
    
    /**
     * The number of non-required items.
     * @return The count.
     */
    public int getNonRequiredCount() {
        if( !isDataLoaded ) return 0;
        
        return relatedItemData.dcount();
    }
    
    /**
     * The total number of related items.
     * @return The count.
     */
    public int getTotalRelatedCount() {
        if( !isDataLoaded ) return 0;
        
        return subsData.dcount() + requiredItemData.dcount() + relatedItemData.dcount();
    }
    
    /**
     * Returns the parent item's description.
     * @return The description.
     */
    public String getParentDescription() {
        // This checks parentData instead of isDataLoaded, so it returns an empty string only
        // before the first load.
        if( parentData == null ) return "";
        
        return parentData.toString(1, 2, 2);
    }
    
    /**
     * Returns the parent product's display data for the current product.
     * @return Display data in a <code>EDynArray</code> object.
     * @throws IllegalStateException if the load method has not been called successfully.
     */
    public EDynArray getParentDisplayData() throws IllegalStateException {
        if( !isDataLoaded ) {
            throw new IllegalStateException( "The load method has not been called yet. No data available." );
        }
        
        return parentData;
    }
    /**
     * Returns the current order item's additional parent data.
     * @return The <code>Map</code> containing the data.
     * @throws IllegalStateException if the load method has not been called successfully.
     */
    public Map<ParentAddlDataKeys, String> getParentAddlData() throws IllegalStateException {
        if( !isDataLoaded ) {
            throw new IllegalStateException( "The load method has not been called yet. No data available." );
        }
        return parentAddlData;
    }
    
    /**
     * Returns the part number associated with the parent item.
     * @return The part number.
     */
    public String getParentPn() {
        return parentData == null ? "" : parentData.toString(1, 2, 1);
    }

    /**
     * Returns the part number of one of the substitute items, as specified by the array row.
     * @param arrayRow The row of the sub item to return.
     * @return The part number.
     */
    public String getSubPn(int arrayRow) {
        // This reads subsData without checking whether data is loaded, so calling it before any
        // load works on a null field.
        return subsData.toString(arrayRow, 2, 1);
    }
    
    /**
     * Returns the subsituted items' display data.
     * @return Display data in a <code>EDynArray</code> object.
     * @throws IllegalStateException if the load method has not been called successfully.
     */
    public EDynArray getSubsDisplayData() throws IllegalStateException {
        if( !isDataLoaded ) {
            throw new IllegalStateException( "The load method has not been called yet. No data available." );
        }
        // The copy gets a "0" inserted at the front of each row, so the display copy has one more
        // leading column than the stored substitute data.
        EDynArray subsDisplayData = new EDynArray(subsData);
        for( int i = 1; i <= subsData.dcount(); i++ ) {
            subsDisplayData.insert(i, 1, "0");
        }
        return subsDisplayData;
    }
    
    /**
     * Returns the subsititute item's additional data.
     * @return The <code>Map</code> containing the data.
     * @throws IllegalStateException if the load method has not been called successfully.
     */
    public Map<SubsAddlDataKeys, String> getSubsAddlData() throws IllegalStateException{
        if( !isDataLoaded ) {
            throw new IllegalStateException( "The load method has not been called yet. No data available." );
        }
        return subsAddlData;
    }
    
    /**
     * Returns the <code>requiredItemData</code> as an <code>EDynArray</code>. <code>Note</code>: This
     * method does not make a copy of the objects' array!
     * @return The <code>EDynArray</code> containing the required item data.
     */
    public EDynArray getRequiredDisplayData() throws IllegalStateException{
        if( !isDataLoaded ) {
            throw new IllegalStateException( "The load method has not been called yet. No data available." );
        }
        return requiredItemData;
    }
    
    /**
     * Returns the <code>relatedItemData</code> as an <code>EDynArray</code>. <code>Note</code>: This
     * method does not make a copy of the objects' array!
     * @return The <code>EDynArray</code> containing the related item data.
     */
    public EDynArray getNonRequiredDisplayData() throws IllegalStateException{
        if( !isDataLoaded ) {
            throw new IllegalStateException( "The load method has not been called yet. No data available." );
        }
        return relatedItemData;
    }
    
    /**
     * Returns the required item's additional data.
     * @return The <code>Map</code> containing the data.
     * @throws IllegalStateException if the load method has not been called successfully.
     */
    public Map<RequiredAddlDataKeys, String> getRequiredAddlData() throws IllegalStateException{
        if( !isDataLoaded ) {
            throw new IllegalStateException( "The load method has not been called yet. No data available." );
        }
        return requiredItemAddlData;
    }
    
    /**
     * Returns the related item's additional data.
     * @return The <code>Map</code> containing the data.
     * @throws IllegalStateException if the load method has not been called successfully.
     */
    public Map<RelatedAddlDataKeys, String> getNonRequiredAddlData() throws IllegalStateException{
        if( !isDataLoaded ) {
            throw new IllegalStateException( "The load method has not been called yet. No data available." );
        }
        return relatedItemAddlData;
    }
    
    /**
     * Returns the total quantity to ship.
     * @return The quantity.
     */
    public int getShipQty() {
        return shipQty;
    }
    
    /**
     * Returns a <code>EDynArray</code> containing the related product part numbers.
     * @return An array of part numbers.
     */
    public EDynArray getRelatedPNs() {
        return relatedPNs;
    }
    
    /**
     * Returns an integer array containing the default relating quantity for each required item.
     *      @return An integer array or <code>null</code> if there are no required items.
     */
    public int[] getRequiredQuantities() {
        // This needs requiredItemData to be loaded first; each row's first value must be a plain
        // integer, or Integer.parseInt throws NumberFormatException.
        if( this.requiredItemData.dcount() == 0 ) return null;
        
        int[] quantities = new int[this.requiredItemData.dcount()];
        
        for( int i = 1; i <= this.requiredItemData.dcount(); i++ ) {
            quantities[i-1] = Integer.parseInt( this.requiredItemData.toString(i, 1) );
        }
        
        return quantities;
    }
    
    /**
     * Returns an integer array containing the default relating quantity for each non-required item.
     *      @return An integer array or <code>null</code> if there are no non-required items.
     */
    public int[] getNonRequiredQuantities() {
        if( this.relatedItemData.dcount() == 0 ) return null;
        
        int[] quantities = new int[this.relatedItemData.dcount()];
        
        for( int i = 1; i <= this.relatedItemData.dcount(); i++ ) {
            quantities[i-1] = Integer.parseInt( this.relatedItemData.toString(i, 1) );
        }
        
        return quantities;
    }
    
    /**
     * Returns the number of required and non-required items that have a non-empty LDID,
     * i.e. that are on the order.
     * @return The count.
     */
    public int getRelatedItemsOnOrderCount() {
        int count = 0;
        
        // The LDIDs are kept as one raised string per key; an empty entry means the item is not on
        // the order.
        String requiredLdids = requiredItemAddlData.get(RelatedItems.RequiredAddlDataKeys.LDID);
        if(requiredLdids != null ) {
            EDynArray ldids = new EDynArray( requiredLdids );
            for( int i = 1; i <= ldids.dcount(); i++ ) {
                if( !ldids.toString(i).equals("") )
                    count++;
            }
        }
        
        String nonRequiredLdids = relatedItemAddlData.get(RelatedItems.RelatedAddlDataKeys.LDID);
        if(nonRequiredLdids != null ) {
            EDynArray ldids = new EDynArray( nonRequiredLdids );
            for( int i = 1; i <= ldids.dcount(); i++ ) {
                if( !ldids.toString(i).equals("") )
                    count++;
            }
        }
        
        return count;
    }
    
    
    /**
     * Executes the the OE.PROD.REL.GET subroutine and parses the output arguments to determine the appropriate parent and related items
     * for the given order item.
     * @param order The <code>Ledger</code> corresponding to the current order.
     * @param lineNum The line number of the item which contains the product relations data.
     * @return <code>true</code> if the process completed without errors, otherwise, <code>false</code>.
     */
    public boolean load( Ledger order, int lineNum ){
        return load( order, lineNum, LoadMode.LDID, null );
    }

    
    /**
     * Executes the the OE.PROD.REL.GET subroutine and parses the output arguments to determine the appropriate parent and related items
     * for the given product or order item.
     * @param order The <code>Ledger</code> corresponding to the current order.
     * @param lineNum The line number of the item with which the relating occurs.
     * @param loadMode The mode to use when retrieving data.
     * @param partNumber If the load mode isn't LDID, you should supply the part number to relate against
     * or use this method: {@link #load(Ledger, int)}.
     * @return <code>true</code> if the process completed without errors, otherwise, <code>false</code>.
     */
    public boolean load( Ledger order, int lineNum, LoadMode loadMode, String partNumber ){
        
        EDynArray subsAddlArray = null, parentAddlArray = null, allRelatedArray = null, allRelatedAddlArray = null; // These EDynArrays are used to temporarily store data returned from the OE.PROD.REL.GET subroutine.
        EDynArray relatedAddlArray = new EDynArray(), requiredAddlArray = new EDynArray(); // These EDynArrays are used to temporarily store data which is broken into pieces in order to be displayed in the
                                            // appropriate components.
        parentData = new EDynArray();       // Display data for the parent item
        parentAddlData = new EnumMap<ParentAddlDataKeys, String>(ParentAddlDataKeys.class);
        subsData = new EDynArray();         // Display data for the subsituted items
        subsAddlData = new EnumMap<SubsAddlDataKeys, String>(SubsAddlDataKeys.class);
        relatedItemData = new EDynArray();  // Contains related item display data, such as PN, description, and quantity.
        relatedItemAddlData = new EnumMap<RelatedAddlDataKeys, String>(RelatedAddlDataKeys.class);
        requiredItemData = new EDynArray(); // Contains "required" item display data, such as PN, description, and quantity.
        requiredItemAddlData = new EnumMap<RequiredAddlDataKeys, String>(RequiredAddlDataKeys.class);
        parentLineItem = lineNum;
        parentPN = partNumber;
        // When no part number is given, the part number is read from the ledger line, so lineNum
        // must name an existing line on the order.
        if( parentPN == null) {
            LedgerDetail LD = LedgerDetail.readLedgerDetail( order.getID(), Integer.toString( lineNum ) );
            parentPN = LD.getField( LedgerDetail.PRODUCT_ID );
        }
        
        try {
            // The subroutine is set up with 12 arguments: 0 to 4 are inputs, and 5 to 11 are read
            // back as outputs below.
            OESubroutine subr = new OESubroutine( order, "OE.PROD.REL.GET", 12, false, String.valueOf( lineNum ) );
            subr.setArg(0, order.getID());
            subr.setArg(1, order.getGen());
            subr.setArg(2, order.getQSign()); 
            // In LDID mode the line number identifies the item; in the other modes the supplied
            // part number is sent, which may be null.
            subr.setArg(3, loadMode.equals(LoadMode.LDID) ? lineNum : partNumber);
            subr.setArg(4, loadMode);
            
            if( LOGGER.isDebugEnabled() ) {
                StringBuffer sb = new StringBuffer( "Calling OE.PROD.REL.GET with " );
                sb.append( order.getID() ).append( ", " );
                sb.append( order.getGen() ).append( ", " );
                sb.append( order.getQSign() ).append( ", " );
                sb.append( lineNum ).append( ", " );
                sb.append( loadMode.equals(LoadMode.LDID) ? lineNum : partNumber ).append( "." );
                LOGGER.debug( sb.toString() );
            }
            
            subr.call();
            
            if( LOGGER.isDebugEnabled() ) {
                LOGGER.debug( "OE.PROD.REL.GET returned." );
            }
            
            isTagged = Tools.uniBoolean( subr.getArg(5) );
            parentData = new EDynArray( subr.getArg(6) );
            parentAddlArray = new EDynArray( subr.getArg(7) );
            subsData = new EDynArray( subr.getArg(8) );
            subsAddlArray = new EDynArray( subr.getArg(9) );
            allRelatedArray = new EDynArray(subr.getArg(10) );
            allRelatedAddlArray = new EDynArray(subr.getArg(11) );
            
        }
        catch( Exception e ) {
            LOGGER.error( "Failed to complete call to subroutine OE.PROD.REL.GET.", e );
            return false;
        }
        
        if( LOGGER.isDebugEnabled() ) {
            LOGGER.debug( "parentData: " + parentData.toString() );
            LOGGER.debug( "parentAddlArray: " + parentAddlArray.toString() );
            LOGGER.debug( "subsData: " + subsData.toString() );
            LOGGER.debug( "subsAddlArray:" + subsAddlArray.toString() ); 
            LOGGER.debug( "allRelatedArray: " + allRelatedArray.toString() );
            LOGGER.debug( "allRelatedAddlArray: " + allRelatedAddlArray.toString() );
        }
        
        // The quantity ordered in the parent's first value becomes the ship quantity; ParentPanel
        // shows the same value as the order quantity.
        shipQty = parentData.toInt(1, 1);
        relatedPNs = parentAddlArray.get(1, 4); // The part numbers are actually stored in the parent item's addl data
        
        // A '1' anywhere in the first attribute of the additional data means at least one item is
        // flagged required, so the items must be split one by one; otherwise every item goes
        // straight to the non-required set.
        if( allRelatedAddlArray.toString(1).indexOf('1') >= 0 ) { // statement returns true if allRelatedArray contained required items
            int requiredIndex = 1, nonRequiredIndex = 1;
            // Each pass removes the first value from both arrays, so the loop ends once the
            // related items are used up and the flag, UOM and LDID columns stay aligned with the
            // item taken.
            while( allRelatedArray.dcount(1) > 0 ) { // use while here since we don't know how many attributes will be involved.
                if( Tools.uniBoolean( allRelatedAddlArray.get(1, 1) ) ) {
                    requiredItemData.append( requiredIndex, allRelatedArray.remove(1) );
                    // The remove calls always take position 1 of attributes 2 and 3, which is the
                    // current item's value since earlier passes have already removed their own.
                    requiredAddlArray.append(1, requiredIndex, allRelatedAddlArray.remove(2, 1) ); // Remove the default UOM
                    requiredAddlArray.append(2, requiredIndex++, allRelatedAddlArray.remove(3, 1) ); // Remove the LDID
                    allRelatedAddlArray.remove(4, 1); // Remove the auto-fill value
                }
                else {
                    relatedItemData.append( nonRequiredIndex, allRelatedArray.remove(1) );
                    relatedAddlArray.append(1, nonRequiredIndex, allRelatedAddlArray.remove(2, 1) ); // Remove the default UOM
                    relatedAddlArray.append(3, nonRequiredIndex, allRelatedAddlArray.remove(4, 1) ); // Remove the auto-fill value
                    relatedAddlArray.append(2, nonRequiredIndex++, allRelatedAddlArray.remove(3, 1) ); // Remove the LDID
                }
                // The required flag is removed last because the test above reads it from position
                // 1 before the branch runs.
                allRelatedAddlArray.remove(1, 1); // Remove the required flag.
            }
            requiredItemAddlData.put( RequiredAddlDataKeys.DEFAULT_UOM, Tools.raise( requiredAddlArray.get(1) ) );
            requiredItemAddlData.put( RequiredAddlDataKeys.LDID, Tools.raise( requiredAddlArray.get(2) ) );
            // Non-required additional data is stored only when at least one item went down that
            // path, leaving the map empty for an all-required list.
            if( nonRequiredIndex > 1 ) {
                relatedItemAddlData.put( RelatedAddlDataKeys.DEFAULT_UOM, Tools.raise( relatedAddlArray.get(1) ) );
                relatedItemAddlData.put( RelatedAddlDataKeys.LDID, Tools.raise( relatedAddlArray.get(2) ) );
                // relatedAddlArray receives the auto-fill values in attribute 3 in this loop.
                relatedItemAddlData.put( RelatedAddlDataKeys.AUTO_FILL, Tools.raise( relatedAddlArray.get(3) ) );
            }
        }
        else { // there were only non-required items
            this.relatedItemData = new EDynArray( allRelatedArray );
            this.relatedItemAddlData.put( RelatedAddlDataKeys.DEFAULT_UOM, Tools.raise( allRelatedAddlArray.get(2) ) );
            this.relatedItemAddlData.put( RelatedAddlDataKeys.LDID, Tools.raise( allRelatedAddlArray.get(3) ) );
            this.relatedItemAddlData.put( RelatedAddlDataKeys.AUTO_FILL, Tools.raise( allRelatedAddlArray.get(4) ) );
        }
        
        if( LOGGER.isDebugEnabled() ) {
            LOGGER.debug( "relatedItemData: " + relatedItemData.toString() );
            LOGGER.debug( "relatedAddlArray: " + relatedAddlArray.toString() );
            LOGGER.debug( "requiredItemData: " + requiredItemData.toString() );
            LOGGER.debug( "requiredAddlArray: " + requiredAddlArray.toString() );
        }
        
        // The parent additional data is rebuilt only when the subroutine returned some, otherwise
        // the empty map from the reset is kept.
        if( parentAddlArray.dcount() > 0 ) {
            this.parentAddlData = new EnumMap<ParentAddlDataKeys, String>(RelatedItems.ParentAddlDataKeys.class);
            this.parentAddlData.put( ParentAddlDataKeys.FLAG, parentAddlArray.toString( 1, 1 ) );
            this.parentAddlData.put( ParentAddlDataKeys.COMMENT, parentAddlArray.toString( 1, 2 ) );
            this.parentAddlData.put( ParentAddlDataKeys.PARENT_LDIDS, parentAddlArray.toString( 1, 3 ) );
        }
        
        if( subsAddlArray.dcount() > 0 ) {
            this.subsAddlData = new EnumMap<SubsAddlDataKeys, String>(RelatedItems.SubsAddlDataKeys.class);
            this.subsAddlData.put( SubsAddlDataKeys.PN_LIST, Tools.raise( subsAddlArray.get(1) ) );
            this.subsAddlData.put( SubsAddlDataKeys.ITEM_NOTES, Tools.raise( subsAddlArray.get(2) ) );
        }
        
        isDataLoaded = true;
        return true;
    }
    
}
