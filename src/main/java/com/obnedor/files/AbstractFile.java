package com.obnedor.files;

import com.obnedor.EDynArray;

import java.util.Stack;

/**
 * Class for saving and managing file data.
 */
public abstract class AbstractFile {
  /*---------------------------------------------------------------------------------*/
  
  /** ID of the indicated file. */
  protected String id;
  /** Record data. */
  protected EDynArray new_rec;
  /** Previous version of the data. */
  protected Stack<EDynArray> old_stack;
  /** View only status */
  protected boolean view_only;
  /** Indicates new item status. */
  protected boolean new_item;
  /** Indicates type of file this is. */
  protected String file_code;
  
  /**
   * Creates a file object for the given file code.
   */
  protected AbstractFile( String file_code ) {
    this.file_code = file_code;
  }
  
  /**
   * Sets the value of this object to the new value.
   * 
   * @param id - ID of the file.
   * @param new_rec - Current version of the record.
   * @param new_item - Indicates new item status.
   * @param view_only - View only status.
   */
  public void setValue( String id, EDynArray new_rec, boolean new_item, boolean view_only ) {
    this.id = id;
    this.new_rec = new_rec;
    // Each setValue discards any open change sets and starts a new stack holding one baseline.
    old_stack = new Stack<EDynArray>();
    this.new_item  = new_item;
    this.view_only = view_only;
    
    // A new item gets an empty baseline, so isChanged compares against an empty record; an
    // existing item gets a copy so later edits to new_rec do not alter the baseline.
    if ( new_item ) {
      old_stack.push( new EDynArray() );
    } else {
      old_stack.push( new EDynArray(new_rec) );
    }
  }
  
  /** Returns file id. */
  public String getID() { return id; }
  
  /** Returns file_code */
  public String getFileCode() {
    return this.file_code;
  }
  
  /** Returns new data record. */
  public EDynArray getValue() { return new_rec; }
  
  /** 
   * Returns old data record.
   * @return the top of the change stack, null if the stack is empty */
  public EDynArray getOldValue() { 
    // With no baseline, isChanged compares new_rec against null.
    if ( old_stack.empty() ) {
      return null;
    }
    return old_stack.peek();
  }
  
  @Override
  public String toString() { 
  	return new_rec.toString();
  }
  
  /**
   * Null-safe helper: a null file prints "NULL", while a non-null file with no record set throws
   * on new_rec.
   */
  public static String toString( AbstractFile file ) {
    if (file == null) { return "NULL"; }
    StringBuilder sb = new StringBuilder( 128 );
    sb.append( file.getClass().getName() + "( " + 
        System.identityHashCode( file ) + " ): " );
    sb.append( "id( " + file.id + " )" );
    sb.append( ", view only( " + file.view_only + " )" );
    sb.append( ", new item( " + file.new_item + " )" );
    sb.append( ", new record( " + file.new_rec.toString() + " )" );
    return sb.toString();
  }
  
  /**
   * A new item always reports changed, even if its record is still empty.
   */
  public boolean isChanged() {
    return ( new_item ||  !new_rec.equals( getOldValue() ) );
  }
  
  public boolean isViewOnly() {
    return view_only;
  }
  
  /**
   * Returns indicator if this is a new item.
   * 
   * @return true if new item to be put through the file maintenance trx for
   *         the file.
   */
  public boolean isNewItem() {
    return new_item;
  }
  
  // Sets the new item flag to off.
  public void unsetNewItemFlag() {
    this.new_item = false;
  }
  
  /**
   * Start a set of changes.
   */
  public void startChanges() {
    // Each call must be paired with exactly one commitChanges or ignoreChanges; an unpaired pop
    // can remove the baseline, and with none left getOldValue returns null.
    old_stack.push( new EDynArray(new_rec) );
  }
  
  /**
   * Stop the set of changes as good changes that can be saved or used.
   */
  public void commitChanges() {
    // Commit keeps the current new_rec and only drops the snapshot.
    old_stack.pop();
  }
  
  /**
   * Stop the set of changes but ignore the changes.
   */
  public void ignoreChanges() {
    // Restores the snapshot taken by the matching startChanges, discarding everything set since.
    new_rec = old_stack.pop();
  }
  
  public int getChangeStackLength() {
    return old_stack.size();
  }
  
  /**
   * Is there a change stack that was started and not closed?
   * 
   * @return true if the change stack has an additional element which must be
   *         removed before the data can be written.
   */
  public boolean hasChangeStack() {
    // Size 1 is the baseline pushed by setValue; anything more is an open change set.
    return (old_stack.size() > 1);
  }
  
  // =====> File Codes <=====
  
  /** PRODUCT */
  public static final String PRODUCT = "PRODUCT";
  /** PROD.BR */
  public static final String PROD_BR = "PROD.BR";
  /** PROD.CALC.BR */
  public static final String PROD_CALC_BR = "PROD.CALC.BR";
  /** PRDD */
  public static final String PROD_DYNAM = "PRDD";
  /** PRICE.LINE */
  public static final String PRICE_LINE = "PRICE.LINE";
  /** PRICE.LINE.BR */
  public static final String PRICE_LINE_BR = "PRICE.LINE.BR";
  /** BUY.LINE */
  public static final String BUY_LINE = "BUY.LINE";
  /** BUY.LINE.BR */
  public static final String BUY_LINE_BR = "BUY.LINE.BR";
  /** PROCURE.GROUP */
  public static final String PROCURE_GROUP = "PROCURE.GROUP";
  /** PROCURE.GROUP.BR */
  public static final String PROCURE_GROUP_BR = "PROCURE.GROUP.BR";
  
}
