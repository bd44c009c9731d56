/*
 * Holds one Advanced Cycle Count setup record from WORK.MISC, whose keys carry the "ACC:" prefix.
 * It keeps its own key, display key, working record (newRec) and last read or written record
 * (oldRec) rather than the base class's record and change stack. From the base class it uses only
 * the file code passed to super. A record is started with createNew, readRecord or setID, edited
 * with getField, setField or setRecord, and saved with updateRecord or deleteRecord. Both of those
 * pass the new and old records to Tools.updateRecord. clearRecord resets everything, after which
 * updates do nothing until a key is set again.
 */
package com.obnedor.files;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.Tools;

/**
 * Advanced Cycle Count file object class.
 */
public class AdvCycleCount extends AbstractFile {
  /*-----------------------------------------------------------------------------------*/
  private ContentPane parent;
  
  /**
   * Constructor
   */
  
  public AdvCycleCount() {
    // The parent stays null here and is later passed as is to Tools.updateRecord.
    this( null );
  }
  
  public AdvCycleCount( ContentPane parent ) {
    // "WORK.MISC" is returned by getFileCode and used for both reading and updating.
    super("WORK.MISC");
    this.parent = parent;
  }
  
  public void createNew() {
    String id = Tools.getNewID( "NEXT.ADV.CYCLE.COUNT", ID_PREFIX, 
        "", "WORK.MISC", true );
    
    // The display key is the second ':'-separated part, so a key "ACC:17" displays as "17".
    recIDDisp = Tools.field( id, ":", 2 );
    recID  = id;
    // Both records start blank, so the first update sees every filled field as a change.
    oldRec = new EDynArray();
    newRec = new EDynArray();
  }
  
  /*
   * (non-Javadoc)
   * @see com.obnedor.files.AbstractFile#getID()
   */
  @Override
  public String getID() {
    // Overrides the base getID, whose id field this class never sets.
    return recID;
  }
  
  public String getIDDisplay() {
    return recIDDisp;
  }
  
  public void setID( String id ) {
    // The id must be non-null. "ACC:17" is kept and displays as "17", while "17" becomes "ACC:17"
    // and displays as "17".
    if (id.startsWith( ID_PREFIX ) ) {
      this.recID = id;
      this.recIDDisp = Tools.field( recID, ":", 2 );
    } else {
      this.recID = ID_PREFIX + id;
      this.recIDDisp = id;
    }
  }
  
  public boolean readRecord( String id ) {
    setID( id );
    // setID runs first so the read uses the prefixed key.
    oldRec = Tools.readRecord( getFileCode(), recID );
    
    if ( oldRec == null ) {
      // No record returned
      oldRec = new EDynArray();
      // The key set above is kept, so a later update stores a new record under it.
      newRec = new EDynArray();
      return false;
    }
    // newRec starts from the stored values, so an update with no edits compares equal to oldRec.
    newRec = new EDynArray( oldRec );
    
    return true;
  }
  
  public void updateRecord() {
    updateRecord( false, new StringBuffer() );
  }
  
  public void updateRecord( StringBuffer comment ) {
    updateRecord( false, comment );
  }
  
  private void updateRecord( boolean delete, StringBuffer comment ) {
    // Validity Checks
    if ( recID == null || recID.isEmpty() ) {
      // A blank key, as after clearRecord, skips the write and leaves oldRec unchanged.
      return;
    }
    
    Tools.updateRecord( parent, recID, newRec, oldRec, delete, comment.toString(), getFileCode(), false, true );
    // oldRec is rebuilt from newRec after each write, so the next update compares against the
    // values just written.
    oldRec = new EDynArray( newRec );
  }
  
  public void deleteRecord() {
    // Deletion goes through the same update path with the delete flag set and "**" as its comment.
    updateRecord( true, new StringBuffer( "**" ) );
  }
  
  /**
   * Useful to flag that everything after this point is different from what was
   * just written.  This sets the old values to a blank record so that the
   * comparison will indicate the record as updated.
   */
  public void clearOldRec() {
    oldRec = new EDynArray();
  }
  
  public void clearRecord() {
    // With the key blank, updateRecord and deleteRecord do nothing until setID, createNew or
    // readRecord supplies a key.
    recID      = "";
    recIDDisp  = "";
    newRec     = new EDynArray();
    oldRec     = new EDynArray();
  }
  
  public EDynArray getField( FieldKey key ) {
    return newRec.get( key );
  }
  
  public EDynArray getField( FieldKey key, int vm ) {
    EDynArray values = newRec.get( key );
    // The key's value is taken out as its own array, where it sits as field 1. vm then picks one
    // value of it.
    values = values.get( 1, vm );
    return values;
  }
  
  public void setField( FieldKey key, Object value ) {
    newRec.set( key, value );
  }
  
  public void setRecord( EDynArray rec ) {
    newRec = new EDynArray( rec );
  }
  
  public EDynArray getRecord() {
    return newRec;
  }
  
  /**
   * These initializers let getField and setField work before any record has been read or created.
   */
  private String recID     = "";
  private String recIDDisp = "";
  private EDynArray newRec = new EDynArray();
  private EDynArray oldRec = new EDynArray();
  
  // =====> Data Definitions <=====
  
  public static final String ID_PREFIX = "ACC:";
  public static final String SORTBY_DEFAULT = "Price Line";
  public static final EDynArray VALID_SORTBYS = new EDynArray( "Price Line\u00fdLocation" + 
      "\u00fdLine by Desc\u00fdLine by Location" );
  /**
   * Computed once at class load. Field 2 of the lookup holds display names and field 1 holds ids,
   * so the two lists line up by position.
   */
  public static final EDynArray VALID_LTYPE_DISPLAY = Tools.getProdLocTypes( 0, 0 ).get( 2 );
  public static final EDynArray VALID_LTYPE_IDS     = Tools.getProdLocTypes( 0, 0 ).get( 1 );
  public static final EDynArray VALID_SELECT_TYPES = new EDynArray( "Equally Amongst Ranks\u00fd" +
      "Sequential By Rank\u00fdPick Sequence" );
  public static final EDynArray VALID_SELECTS = new EDynArray( "Oldest Count Date\u00fd" +
      "Zone\u00fdPick Sequence" );
  public static final EDynArray VALID_SHEET_TYPES = new EDynArray( "Sheets\u00fdCards" );
  public static final EDynArray VALID_SHEET_SORTS = new EDynArray( "Ctrl#\u00fdBuy Line\u00fd" + 
      "Price Line By Description\u00fdLocation by Ctrl#\u00fdLocation by PLine by Desc\u00fd" + 
      "Location by PLine by SellGroup\u00fdLocation by Description" );
  public static final EDynArray EXCL_TYPE_DISPLAY = new EDynArray( "Price Line\u00fdSell Group\u00fd" + 
      "Buy Line\u00fdBuy Group\u00fdProduct" );
  /**
   * These ids match EXCL_TYPE_DISPLAY by position: "PL" is Price Line, "SG" is Sell Group, and so
   * on through "PR" for Product.
   */
  public static final EDynArray EXCL_TYPE_IDS = new EDynArray( "PL\u00fdSG\u00fdBL\u00fd" +
      "BG\u00fdPR" );
  
  // Field Definitions
  public static final FieldKey COUNT_TITLE    = FieldKey.getFieldKey( 1 );
  public static final FieldKey BRANCH         = FieldKey.getFieldKey( 2 );
  /**
   * Branch ids and branch display names are values 1 and 2 of field 2.
   */
  public static final FieldKey BRANCH_IDS     = FieldKey.getFieldKey( 2, 1 );
  public static final FieldKey BRANCH_DISPS   = FieldKey.getFieldKey( 2, 2 );
  public static final FieldKey START_DATE     = FieldKey.getFieldKey( 3 );
  public static final FieldKey END_DATE       = FieldKey.getFieldKey( 4 );
  public static final FieldKey AVAIL_DAYS     = FieldKey.getFieldKey( 5 );
  public static final FieldKey STK_ACTV_DAYS  = FieldKey.getFieldKey( 6 );
  public static final FieldKey NSTK_ACTV_DAYS = FieldKey.getFieldKey( 7 );
  // 8: INCLUDE ONLY STOCK PRODUCTS
  // 9: INCLUDE LOCATION TYPES
  public static final FieldKey INCL_ONLY_STK   = FieldKey.getFieldKey( 8 );
  public static final FieldKey INCL_LOC_TYPES  = FieldKey.getFieldKey( 9 );
  // 10: SELECT OPTION
  // 10.1: SELECT TYPE
  // 10.2: SELECT
  //   10.2.1: SELECT SEQUENCE
  // 11: GEN RPT BRK ON FILE
  // 12: SORT BY
  // 13: EXCLUDE TYPE
  // 14: EXCLUDE VALUE
  public static final FieldKey SELECT_OPTIONS = FieldKey.getFieldKey( 10 );
  public static final FieldKey SELECT_TYPE    = FieldKey.getFieldKey( 10, 1 );
  /**
   * Sub-values 1 to 3 of value 2 in field 10 hold the three select choices.
   */
  public static final FieldKey SELECT_1       = FieldKey.getFieldKey( 10, 2, 1 );
  public static final FieldKey SELECT_2       = FieldKey.getFieldKey( 10, 2, 2 );
  public static final FieldKey SELECT_3       = FieldKey.getFieldKey( 10, 2, 3 );
  public static final FieldKey GEN_RF         = FieldKey.getFieldKey( 11 );
  public static final FieldKey SORT_BY        = FieldKey.getFieldKey( 12 );
  public static final FieldKey EXCLUDE_TYPE   = FieldKey.getFieldKey( 13 );
  public static final FieldKey EXCLUDE_VALUE  = FieldKey.getFieldKey( 14 );
  public static final FieldKey RANK_NUMBER = FieldKey.getFieldKey( 15 );
  public static final FieldKey RANKS       = FieldKey.getFieldKey( 16 );
  public static final FieldKey RANK_COUNTS = FieldKey.getFieldKey( 17 );
  public static final FieldKey RANK_MIN_DAYS = FieldKey.getFieldKey( 18 );
  public static final FieldKey DATE_RANGES  = FieldKey.getFieldKey( 19 );
  public static final FieldKey ANALYZE_DATE = FieldKey.getFieldKey( 20 );
  public static final FieldKey NUMBER_ITEMS = FieldKey.getFieldKey( 21 );
  public static final FieldKey CNTS_PER_DAY = FieldKey.getFieldKey( 22 );
  public static final FieldKey PRDS_COUNTED = FieldKey.getFieldKey( 23 );
  
  public static final FieldKey PRDS_ADJUSTED = FieldKey.getFieldKey( 24 );
  public static final FieldKey LAST_RUN       = FieldKey.getFieldKey( 25 );
  /**
   * Date and time of the last run are values 1 and 2 of field 25.
   */
  public static final FieldKey LAST_RUN_DATE  = FieldKey.getFieldKey( 25, 1 );
  public static final FieldKey LAST_RUN_TIME  = FieldKey.getFieldKey( 25, 2 );
  public static final FieldKey EPID_ID        = FieldKey.getFieldKey( 26 );
  public static final FieldKey NET_ADJ_QTY    = FieldKey.getFieldKey( 27 );
  public static final FieldKey NET_ADJ_AMT    = FieldKey.getFieldKey( 28 );
  public static final FieldKey GROSS_ADJ_QTY  = FieldKey.getFieldKey( 29 );
  public static final FieldKey GROSS_ADJ_AMT  = FieldKey.getFieldKey( 30 );
  public static final FieldKey ORIG_ADJ_QOH   = FieldKey.getFieldKey( 31 );
  public static final FieldKey NOTIFY_USERS   = FieldKey.getFieldKey( 32 );
  public static final FieldKey PRT_IDS        = FieldKey.getFieldKey( 33 );
  public static final FieldKey SHEET_TYPE     = FieldKey.getFieldKey( 34 );
  public static final FieldKey SHEET_SORT     = FieldKey.getFieldKey( 35 );
  public static final FieldKey SHEET_BRK       = FieldKey.getFieldKey( 36 );
  public static final FieldKey CUR_ONLY        = FieldKey.getFieldKey( 37 );
  public static final FieldKey INCL_ONLY_PIL   = FieldKey.getFieldKey( 38 );
  public static final FieldKey EXCL_BLANK_LOCS = FieldKey.getFieldKey( 39 );
  public static final FieldKey NUM_BLANK_LOCS  = FieldKey.getFieldKey( 40 );
  
}
