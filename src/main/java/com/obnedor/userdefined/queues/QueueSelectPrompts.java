/*
 * Shows a dialog for editing selection-prompt values and writes the edited values back into
 * dictCommon when OK is pressed. Each prompt key indexes a control record: attribute 1 is the
 * prompt text, 2 a mask, 4 a conversion and 5 a validation string. In single mode getSinglePanel
 * builds one input field per key, and updateDictCommon reads the fields back in the same key
 * order. In multi mode getMultiPanel builds a three-column table, loadTableData adds one row per
 * key for each dictionary ID and tags it with DICT_POS, KEYS and CELL_RENDERER_TYPE, and
 * updateMultiDictCommon reads the rows back through those tags. After the window closes, callers
 * read updateOK and getDictCommon to collect the result.
 */
package com.obnedor.userdefined.queues;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseBranchEditor;
import com.obnedor.table.EclipseDateEditor;
import com.obnedor.table.EclipseNumberEditor;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.MultiTypeCellRenderer;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.table.TableCellEditor;

/**
 * Acts as its own button listener and table-change listener, so initContent must build the buttons
 * before any action can arrive.
 */
public class QueueSelectPrompts extends ContentPane implements TableInputChangeListener {

   /**
    * Passes a null control, which the full constructor replaces with the PROMPT.CONTROL record.
    */
   QueueSelectPrompts( EDynArray keys, EDynArray dictCommon, boolean viewOnly ) {

      this( keys, dictCommon, null, viewOnly );
   }


   QueueSelectPrompts( EDynArray keys, EDynArray dictCommon, EDynArray control,
                              boolean viewOnly ) {

      this( keys, dictCommon, control, "", viewOnly );
   }


   QueueSelectPrompts( EDynArray keys, EDynArray dictCommon, EDynArray control,
                              String title, boolean viewOnly ) {

      this( keys, dictCommon, control, title, null, false, viewOnly );
   }

   /**
    * Only this constructor can set dictIDs and multiDictCommon; the shorter ones pass null and
    * false, so multi mode needs a caller that uses this one with a non-null dictIDs. title must be
    * non-null because isEmpty is called on it.
    */
   QueueSelectPrompts( EDynArray keys, EDynArray dictCommon, EDynArray control, String title, EDynArray dictIDs,
                              boolean multiDictCommon, boolean viewOnly ) {

      this.keys = keys;
      this.dictCommon = dictCommon;
      this.dictIDs = dictIDs;
      this.multiDictCommon = multiDictCommon;
      this.view_only = viewOnly;
      if ( title.isEmpty() ) {
         title = "Selection Prompts";
      }
      this.title = title;
      // When control is null or compares equal to an empty string, the control record is read
      // instead, so later lookups by key always have a record to use.
      if ( control == null || control.equals("") ) {
         control = Tools.readControlRecord( "PROMPT.CONTROL" );
      }
      this.control = control;
   }


   @Override
   public void initContent() {
      okButton = new EButton( "OK", "OK" );
      okButton.setMnemonic( 'O' );
      okButton.addActionListener( this );
      cancelButton = new EButton( "Cancel", "Cancel" );
      cancelButton.setMnemonic( 'C' );
      cancelButton.addActionListener( this );

      JPanel buttonPanel = new JPanel( new FlowLayout( FlowLayout.CENTER ) );
      buttonPanel.add( okButton );
      buttonPanel.add( cancelButton );
      
      setLayout( new BorderLayout() );
      
      // loadTableData must follow getMultiPanel because it fills the table that getMultiPanel
      // creates.
      if ( multiDictCommon ) {
    	  add( getMultiPanel(), BorderLayout.CENTER );
    	  loadTableData();
      } else {
    	  add( getSinglePanel(), BorderLayout.CENTER );
      }

      add( buttonPanel, BorderLayout.SOUTH );
      
   }
   
   public JPanel getMultiPanel() {
      	EclipseTableColumn[] cols = new EclipseTableColumn[3];
      	cols[0] = TableColumnFactory.createReadOnlyColumn( "Dictionary ID", false, 25 );
      	cols[1] = TableColumnFactory.createReadOnlyColumn( "Prompt", false, 25 );
      	// The Value column shares one constantValidation object, which verifyEditability rewrites
      	// for each row before it is edited.
      	cols[2] = TableColumnFactory.createInputTableColumn( "Value", constantValidation, 25, false, false, 25 );
      	cols[2].setCellRenderer( new MultiTypeCellRenderer( "CELL_RENDERER_TYPE" ) );
      	// Keeps the column's own editor so setCellEditor can restore it for rows that need no
      	// special editor.
      	defaultEditor = cols[2].getCellEditor();
        
      	// These editors are built once and swapped into the Value column per row; the two branch
      	// editors differ only in their second argument, -1 for plain Branch rows and 1 for
      	// Branch/Territory/All rows.
      	numberEditor = new EclipseNumberEditor( 0, 0, true, null, false, null );
    	dateEditor = new EclipseDateEditor( true );
    	singleBranchEditor = new EclipseBranchEditor( 10, -1, true, true );
    	multiBranchEditor = new EclipseBranchEditor( 10, 1, true, true );
        
      	table = new EclipseTable( cols, false, false );
      	table.addTableInputChangeListener( this );
      	// Runs before a cell is edited. For the Value column it looks up the row's control key,
      	// and getValidationString also installs the matching editor as a side effect.
      	table.setEditabilityVerifier( new EditabilityVerifier() {
        	@Override
        	public boolean verifyEditability( int row, int col ) {
                 	if ( col == COL_VALUE ) {
                     	int key = table.getAdditionalData( "KEYS", row ).toInt();
                     	constantValidation.setValidationString( getValidationString( row, key ) );
                     	constantValidation.setConversion( getConversionString( row, key )  );
                 	}
                 	return true;
         	}
      	} );
        
      	JPanel panel = new JPanel( new BorderLayout() );
      	panel.add( table.getScrollContainer() );
      	return panel;
   }
   
   public JPanel getSinglePanel() {
	   

      // The count is taken before sortBrKeys, which removes one key and inserts one, so the count
      // stays the same. Positions that are skipped or hold $MV.POS$ leave null entries in inputs.
      promptCount = keys.dcount();
      sortBrKeys();
      int key;
      String dictValue, prmt, mask, conv, verf;
      String dateTest = "";
      JPanel panel = new InputPanel();
      inputs = new InputField[promptCount];
      for ( int pos = 0; pos < promptCount; pos++ ) {
         // keys is 1-based, while pos and inputs are 0-based.
         key = keys.get( pos + 1 ).toInt();
         if ( key < 1 ) {
            continue;
         }
         prmt = control.get( key, 1 ).toString();
         mask = control.get( key, 2 ).toString();
         conv = control.get( key, 4 ).toString();
         verf = control.get( key, 5 ).toString();
         
         // A $MV.POS$ key uses the one shared mvPos field, and inputs[pos] stays null for that
         // position.
         if ( mask.equals( "$MV.POS$" ) ) {
            mvPos.setValue(  dictCommon.get( 1, key ) );
            panel.add( "Multi Value Position", mvPos );
         } else {
             if ( mask.equals( "$BRTERR$" ) ) {
                 // The ALL test ignores case; the third BranchInputField argument is true only for
                 // the Branch/Territory/All form.
                 if ( prmt.toUpperCase().contains( "ALL" ) ) {
                 	prmt = "Branch/Territory/All";
                 	inputs[pos] = new BranchInputField( "Branch", 10, true, true, true);        
                 } else {
                 	prmt = "Branch";
                 	inputs[pos] = new BranchInputField( "Branch", 10, false, true, true);        
                 }
             } else if ( conv.equals( "YN_" ) ) {
                
                 inputs[pos] = new InputField( "", null, -1, true );
                 inputs[pos].setValidation( getYNValidation() );
                 
             } else {
            	// A field counts as a date when passing its conversion through oconv with MCA
            	// yields exactly D. A failed conversion is treated as a non-date field.
            	dateTest = "";
                if ( !conv.isEmpty() ) {
                   try {
                      dateTest = Tools.oconv( conv, "MCA" ).toString();
                   } catch ( SessionException ex ) {
                      dateTest = "";
                   }
                }
                if ( dateTest.equals( "D" ) ) {
                   inputs[pos] = new DateInput( "", true );
                
                } else {
                   inputs[pos] = new InputField( "", null, -1, true );
                
                   Validation inputValidation = new Validation( verf, "" );
                   inputs[pos].setValidation( inputValidation );
                }
             }

             dictValue = dictCommon.get( 1, key ).toString();
             dictValue = dictValue.replace( '\u00fc', '\u00fd' );
             // The help ID is the prompt text after any branch relabelling above.
             inputs[pos].setHelpID( prmt );
       
             inputs[pos].setID( dictValue );
             inputs[pos].setDisplayString( getDictDisplay( dictValue, conv ) );
      
             panel.add( prmt, inputs[pos] );
         }
      }
      
      return panel;
   }


   /**
    * For dictionary position pos, keys attribute pos, value 1 holds that dictionary's key list as
    * subvalues, and dictCommon holds its values at (pos, 1, key).
    */
   public void loadTableData() {
      int keyCnt, key, dictIDCnt;
      int row;
      EDynArray rowData = new EDynArray();
      String value, display;
      String prmt, mask, conv;
      String id;
      String renderer_type;

      dictIDCnt = dictIDs.dcount();
      for( int pos = 1; pos <= dictIDCnt; pos++ ) {
         id = dictIDs.toString( pos );
         if ( id.isEmpty() ) {
            continue;
         }

         keyCnt = keys.dcount( pos, 1 );
         if ( keyCnt < 1 ) {
            continue;
         }

         // The colour flips once per dictionary group, not once per row. With groups A and B of
         // two keys each, and rowColor starting at oddColor, A's two rows get evenColor and B's
         // two rows get oddColor.
         if ( rowColor == evenColor ) {
            rowColor = oddColor;
         } else {
            rowColor = evenColor;
         }
         for( int keyPos = 1; keyPos <= keyCnt; keyPos++ ) {
            key = keys.get( pos, 1, keyPos ).toInt();
            if ( key < 1 ) {
            	continue;
            }
            prmt = control.get( key, 1 ).toString();
            mask = control.get( key, 2 ).toString();
            conv = control.get( key, 4 ).toString();
            value = dictCommon.get( pos, 1, key ).toString();
            display = value;
            renderer_type = "";

            if ( mask.equals( "$BRTERR$" ) ) {
            	renderer_type = "BRANCH";
                if ( prmt.toUpperCase().contains( "ALL" ) ) {
                	prmt = "Branch/Territory/All";                                                   
                } else {
                    prmt = "Branch";
                }
            } else if ( mask.equals( "$MV.POS$" ) ) {
                prmt = "Multi Value Position";
                renderer_type = "NUMBER";
            } else if ( conv.equals( "D2/" ) ) {
            	renderer_type = "DATE";
            } else if ( conv.equals( "YN_" ) ) {
                if ( value.equals( "1" ) ) {
                    display = "Yes";
                } else {
                    display = "No";
                }
            } else if ( !conv.isEmpty() ) {
                try {
                    display = Tools.oconv( value, conv );
                } catch ( Exception ex ) {
                    display = value;
                }
            }
                    
            // rowData is reused for every row, and the dictionary ID is set only on a group's
            // first row, so later rows in the group leave that column blank.
            rowData.clearValue();
            if ( keyPos == 1 ) {
            	rowData.set( 1, 1, id );
            }
            rowData.set( 1, 2, prmt );
            rowData.set( 1, 3, value + "\u00fc" + display );
            table.addRow( rowData );
            // The new row's index is taken as the last row right after addRow.
            row = table.getRowCount() - 1;
            table.setRowColor( row, rowColor );
            
            // These per-row tags are what verifyEditability and updateMultiDictCommon later use to
            // map a row back to its dictionary and key.
            table.setAdditionalData( "DICT_POS", Integer.valueOf( pos ), row);
            table.setAdditionalData( "KEYS", Integer.valueOf( key ), row);
            table.setAdditionalData( "CELL_RENDERER_TYPE", renderer_type, row);
         }
      }
   }


   /**
    * Moves the branch-hierarchy key to just after the branch-territory key. With keys [3,5,9],
    * hierarchy key 3 and territory key 9: removing position 1 gives [5,9], the territory key is
    * found again at 2, and inserting at 3 gives [5,9,3]. The territory key is searched for again
    * because removing an earlier key shifts its position.
    */
   public void sortBrKeys() {
      int brTerrKey = getBrTerrKey();
      int brHierKey = getBrHierKey();
      int tpos = Tools.locate( Integer.valueOf( brTerrKey ), keys, 1 );
      int hpos = Tools.locate( Integer.valueOf( brHierKey ), keys, 1 );
      
      if ( tpos > 0 && hpos > 0) {
         keys.remove( hpos );
         tpos = Tools.locate( Integer.valueOf( brTerrKey ), keys, 1 );
         if ( tpos > 0 ) {
            keys.insert( tpos + 1, brHierKey );
         }
      }
   }
   

   /**
    * Scans control attributes upward from 2 and returns the first $BRTERR$ key whose prompt
    * contains ALL in any case, or -1 if there is none.
    */
   public int getBrTerrKey() {
      int cnt = control.dcount();
      for ( int x = 2;x <= cnt;x++ ) {
         if ( control.get( x, 2 ).toString().equals( "$BRTERR$" ) ) {
           	if ( control.get( x, 1 ).toString().toUpperCase().contains( "ALL" ) ) {
                return x;
            }
         }
      }
      return -1;
   }


   /**
    * Scans downward and stops before attribute 1, so the last $BRHIER$ key wins; it returns -1 if
    * there is none.
    */
   public int getBrHierKey() {
      int cnt = control.dcount();
         for ( int x = cnt;x > 1;x-- ) {
            if ( control.get( x, 2 ).toString().equals( "$BRHIER$" ) ) {
               return x;
            }
         }
         return -1;
   }
   

   /**
    * The Yes/No list is passed as both the second and third arguments, with Y and N as the IDs.
    */
   public Validation getYNValidation() {
      EDynArray optIDs = new EDynArray( "Y\u00fdN" );
      EDynArray optDisps = new EDynArray( "Yes\u00fdNo" );
      return new DataValidation( optIDs, optDisps, optDisps );

   }
   

   /**
    * Follows the same display rules as loadTableData: for YN_, only 1 shows Yes and anything else,
    * including empty, shows No; a conversion that throws falls back to the raw value.
    */
   public String getDictDisplay( String dictValue, String conv ) {
      String dictDisplay = dictValue;
      if ( conv.equals( "YN_" ) ) {
         if ( dictValue.equals( "1" ) ) {
            dictDisplay = "Yes";
         } else {
            dictDisplay = "No";
         }
      } else if ( !conv.isEmpty() ) {
         try {
            dictDisplay = Tools.oconv( dictValue, conv );
         } catch ( Exception ex ) {
            dictDisplay = dictValue;
         }
      }
      return dictDisplay;
   }
   
   
   @Override
   public void actionPerformed( ActionEvent evt ) {
      // Any command other than OK, such as Cancel, closes the window without writing, so updateOK
      // stays false.
      String cmd = evt.getActionCommand();

      if ( cmd.equals( "OK" ) ) {
         if ( multiDictCommon ) {
        	 updateMultiDictCommon();
         } else {
        	 updateDictCommon();
         }
         // Set only after the write, so a true flag means dictCommon holds the edited values.
         updateOK = true;
      }
      closeWindow();
   }

   
   /**
    * Clears dictCommon and rebuilds it from every table row using the row's DICT_POS and KEYS
    * tags.
    */
   private void updateMultiDictCommon() {
	   dictCommon.clearValue();
	   int rowCnt = table.getRowCount();
	   int dictPos, key;
	   String prmt, mask, conv;
	   for ( int row = 0; row < rowCnt; row++ ) {
		   dictPos = table.getAdditionalData( "DICT_POS", row ).toInt();
           key = table.getAdditionalData( "KEYS", row ).toInt();
           prmt = control.get( key, 1 ).toString();
           mask = control.get( key, 2 ).toString();
           conv = control.get( key, 4 ).toString();

           // Branch/Territory/All rows store the display value rather than the ID.
           if ( mask.equals( "$BRTERR$" ) && prmt.toUpperCase().contains( "ALL" ) ) {
               dictCommon.set( dictPos, 1, key, table.getDisplayValueAtAbsolute( row, COL_VALUE ) );
           } else if ( conv.equals( "YN_" ) ) {
               // A YN_ row stores 1 when its ID starts with Y or equals 1, and empty otherwise, so
               // Yes gives 1 and No gives empty.
               dictCommon.set( dictPos, 1, key, table.getIDValueAtAbsolute(row, COL_VALUE).startsWith( "Y" ) || table.getIDValueAtAbsolute(row, COL_VALUE).equals( "1" ) ? "1" : "" );
           } else {
               dictCommon.set( dictPos, 1, key, table.getIDValueAtAbsolute(row, COL_VALUE) );
           }
	   }
   }
  
   
   private void updateDictCommon() {
	   dictCommon.clearValue();
       int key;
       String prmt, mask, conv;

       // This rebuilds dictCommon from scratch. It reads inputs[pos] for every position except
       // $MV.POS$ and the positions skipped in getSinglePanel, whose key is below 1.
       for ( int pos = 0; pos < promptCount; pos++ ) {
           key = keys.get( pos + 1 ).toInt();
           if ( key < 1 ) {
               continue;
           }
           prmt = control.get( key, 1 ).toString();
           mask = control.get( key, 2 ).toString();
           conv = control.get( key, 4 ).toString();

           // A $MV.POS$ key takes its value from the shared mvPos field, since inputs has no entry
           // at that position.
           if ( mask.equals( "$MV.POS$" ) ) {
               dictCommon.set( 1, key, mvPos.getID() );
           } else if ( mask.equals( "$BRTERR$" ) && prmt.toUpperCase().contains( "ALL" ) ) {
               // As in multi mode, the ALL branch prompt stores its display string rather than its
               // ID.
               dictCommon.set( 1, key, inputs[pos].getDisplayString() );
           } else if ( conv.equals( "YN_" ) ) {
               dictCommon.set( 1, key, inputs[pos].getID().startsWith( "Y" ) || inputs[pos].getID().equals( "1" ) ? "1" : "" );
           } else {
               dictCommon.set( 1, key, inputs[pos].getID() );
           }
       }
   }

   
   @Override
   public boolean windowCloseAllowed() {
     return true;
   }
   
   public EDynArray getDictCommon() {
     return dictCommon;
   }
   
   public boolean updateOK() {
     return updateOK;
   }

   @Override
   public String getTitle() {
     return title;
   }

   /**
    * Replaces the editor only when a different one is needed, so repeated edits on the same type
    * of row leave the column untouched.
    */
   private void setCellEditor( TableCellEditor editor ) {
	   if ( table.getColumnModel().getColumn( COL_VALUE ).getCellEditor() != editor ) {
		   table.getColumnModel().getColumn( COL_VALUE ).setCellEditor( editor );
	   }
   }
   
   /**
    * Keys of 1 or below get the default editor and an empty validation string; otherwise the mask
    * and conversion choose the editor, and only plain rows return the control's own validation
    * string.
    */
   private String getValidationString( int row, int key ) {
       if ( key > 1 ) {
    	   String prmt = control.get( key, 1 ).toString();
    	   String mask = control.get( key, 2 ).toString();
    	   String conv = control.get( key, 4 ).toString();
    	   String verf = control.get( key, 5 ).toString();
    	   
    	   if ( mask.equals( "$BRTERR$" ) ) {
    		   if ( prmt.toUpperCase().contains( "ALL" ) ) {
    			   setCellEditor( multiBranchEditor );
                   return "";
               } else {
            	   setCellEditor( singleBranchEditor );
            	   return "";
               }
           } else if ( mask.equals( "$MV.POS$" ) ) {
        	   setCellEditor( numberEditor );
        	   return "";
           } else if ( conv.equals( "D2/" ) ) {
        	   setCellEditor( dateEditor );
        	   return "";
           } else if ( conv.equals( "YN_" ) ) {
        	   setCellEditor( defaultEditor );
        	   // Yes/No rows are validated against the display words. On save,
        	   // updateMultiDictCommon stores "1" when the ID starts with "Y" or is "1", and an empty
        	   // value otherwise.
        	   return "D:Yes\u00fdNo";
           } else {
               setCellEditor( defaultEditor );
               return verf;
           }
       } else {
    	   setCellEditor( defaultEditor );
           return "";
       }
   }
   
   /**
    * Returns control attribute 4 for keys above 1 and an empty string otherwise, matching
    * getValidationString's key test.
    */
   private String getConversionString( int row, int key ) {
       if ( key > 1 ) {
    	   return control.get( key, 4 ).toString();
       } else {
           return "";
       }
   }
   
 /**
  * One field serves every $MV.POS$ prompt in single mode.
  */
 private NumberInput mvPos = new NumberInput( "mvPos", 0, 0, true );
 	
 private EButton okButton;
 private EButton cancelButton;
 private String title;
 private EclipseTable table;
 
 private EDynArray dictIDs;
 private int promptCount;
 private boolean multiDictCommon;
 private boolean updateOK = false;
 

 	/**
 	 * Row colours come from the look-and-feel keys, and loadTableData compares them by reference
 	 * to toggle between groups.
 	 */
 	private Color oddColor = UIManager.getColor( "AlternateRowOdd" );
 	private Color evenColor = UIManager.getColor( "AlternateRowEven" );
 	private Color rowColor = oddColor;
 	/**
 	 * Shared by every row of the Value column and rewritten before each edit.
 	 */
 	private Validation constantValidation = new Validation( "", "" );
 	private TableCellEditor numberEditor;
 	private TableCellEditor dateEditor;
 	private TableCellEditor singleBranchEditor;
 	private TableCellEditor multiBranchEditor;
 	private TableCellEditor defaultEditor;

 	/**
 	 * Public and changed in place: sortBrKeys reorders keys, and pressing OK clears and rebuilds
 	 * dictCommon.
 	 */
 	public EDynArray control;
 	public EDynArray keys;
 	public EDynArray dictCommon;
 	private InputField[] inputs;
 	
 	/**
 	 * Table column indexes; COL_VALUE picks the editable Value column in the verifier, in
 	 * setCellEditor and when rows are read back.
 	 */
 	public static final int COL_DICT = 0;
 	public static final int COL_PROMPT = 1;
 	public static final int COL_VALUE = 2;


}
