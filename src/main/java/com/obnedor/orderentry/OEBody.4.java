package com.obnedor.orderentry;
import com.obnedor.EDynArray;
import com.obnedor.EclipseMinimizeListener;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;
import com.obnedor.table.CellChangeNotifier;
import com.obnedor.table.DisplayCellComparator;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.NumberCellComparator;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowListener;
import java.awt.event.ActionListener;
import javax.swing.event.ListSelectionListener;

public class OEBody extends com.obnedor.orderentry.OETabPanel 
   implements ListSelectionListener, EditabilityVerifier, CellChangeNotifier, ActionListener, 
   TableInputChangeListener, TableRowListener, EclipseMinimizeListener 
{
   private static final String FLAGS_KEY;
   private com.obnedor.table.EclipseTable table;
   
   // Helper Variables
   private boolean isUpdatingLineItem = false;
   
   private com.obnedor.table.EclipseTableColumn productDescriptionColumn;
   private com.obnedor.inputs.OrderEntryProductValidation curr_val;

   private com.obnedor.orderentry.OrderEntry order_entry;
   
   // The Column Validation performs post setup on column input field validation
   public class ColumnValidation extends com.obnedor.inputs.Validation 
   {
      @Override
      public int validate( com.obnedor.inputs.InputField field, Object word, boolean help, String validation_mode ) 
      {
         // Compares the editor's current display text with the incoming word; a null word throws
         // here before anything is fired.
         String old_text = field.internalGetDisplayString();
         boolean changed = (old_text.equals( word.toString() ) == false);

         String new_internal = word.toString();
         // Records the help flag on the enclosing panel before any branch, so it is set even when
         // the value is unchanged.
         OEBody.this.last_help_value = help;

         // Both branches call fireAllData and return 0, so an unchanged value, a help request or
         // an empty entry is accepted exactly like a changed one.
         if ( (changed == false && help == false) || new_internal.equals("") ) 
         {
            fireAllData( field, new_internal, word );
            return 0;
         }

         fireAllData( field, new_internal, word );
         return 0;
      }
   }
   
   public boolean checkPostOrder()
   {
      String message = "This will process the current order.";
      // Asks for confirmation before processing; only an answer of 3 processes the order, and any
      // other answer leaves it untouched and returns false.
      int ans = com.obnedor.EclipseOptionPane.showConfirmDialog( "ProcessCurrentOrder", order_entry, message, "Order Entry", 2, 4 );
      
      if ( ans == 3 )
      {
         doProcessOrder( "" );
         return true;
      }
      else
         return false;
   }

   public boolean bodyCloseOK()
   {
      // The body may close only while no line item update is in progress.
      return !isUpdatingLineItem;
   }
   
   protected void displayReorderPadImpl( String new_value, String row ) 
   {
      com.obnedor.files.Ledger ledger = order_entry.getLedger();
      // A view-only ledger never gets reorder-pad items added.
      if ( ledger.isViewOnly() ) return;
   
      EDynArray controlRecordResult = Tools.readControlRecord( "", "OE.REORDER.PAD.DFLT", true );
      String defaultValue;
      // When no control record is found the pad falls back to the Bill-To source; any value other
      // than "Ship-To" also ends up on the Bill-To branch.
      if ( controlRecordResult == null ) 
      {
         defaultValue = "Bill-To";
      } 
      else 
      {
         defaultValue = controlRecordResult.toString();
      }
      EDynArray item_list;
   
      if ( new_value != null ) 
      {
         if ( row != null ) 
         {
            // Row is a 1-based line number in text form, so "3" reads the order quantity from
            // table row 2; text that is not a number throws NumberFormatException.
            String orderQty = table.getIDValueAt( Integer.valueOf( row ) - 1, 0 );
            item_list = ProductSelection.selectProductsFromKeyword( 
                     order_entry, ledger, new_value, orderQty, "" );
         } 
         else 
         {
            // With no target row a keyword search orders one of each product found.
            item_list = ProductSelection.selectProductsFromKeyword( 
                     order_entry, ledger, new_value, "1", "" );
         }
      } 
      else if ( defaultValue.equals( "Ship-To" ) ) 
      {
         item_list = ProductSelection.selectProductsFromShipTo( order_entry, ledger, "" );
      } 
      else 
      {
         item_list = ProductSelection.selectProductsFromBillTo( order_entry, ledger, "" );
      }
   
      // Nothing is added when the selection is cancelled or returns no products in attribute 1.
      if ( item_list == null || item_list.dcount( 1 ) == 0 ) return;
   
      EDynArray comments = item_list.get( 3 );
      // Swaps the two delimiter characters in the comments before they are passed with the raised
      // product and quantity lists.
      comments.change( '\u00fd', '\u00fe' );
   
      OrderTools.addLineItems( order_entry, order_entry.getLedger(), item_list.raise( 1, 1 ), item_list.raise( 2, 1 ),
               row, comments );
   }
   
   public Ledger redisplayAllLineItems() 
   {
      return redisplayAllLineItems( false, -1 );
   }
   
   public Ledger redisplayAllLineItems( boolean skip_msgs ) 
   {
      return redisplayAllLineItems( skip_msgs, -1 );
   }
   
   public Ledger redisplayAllLineItems( boolean skip_msgs, int new_row ) 
   {
      // Without a ledger generator there is nothing to download or show, so null is returned
      // instead of redrawing.
      if ( order_entry.getLedgerGen() == null ) return null;
      return redisplayAllLineItemsImpl( skip_msgs, new_row );
   }
   
   public Ledger redisplayAllLineItemsImpl( boolean skip_msgs ) 
   {
      return redisplayAllLineItemsImpl( skip_msgs, -1 );
   }
   
   public Ledger redisplayAllLineItemsImpl( boolean skip_msgs, int new_row ) 
   {
      // Line item data is downloaded first so that displayInformation renders the fresh values.
      order_entry.getLedgerGen().downloadLineItemInfo( 
         order_entry, order_entry.getLedgerGen().getOEView().getID(), true, skip_msgs
      );
   
      boolean skip_msg = skip_msgs;
      Ledger ledger = displayInformation( false, skip_msg, new_row, true );
   
      // Custom components are refreshed between building the display and updating the UI, so the
      // UI update sees their current state.
      order_entry.refreshCustomComponents();
   
      displayInformationUpdateUI( ledger, new_row, true );
      // The session is updated last, with the line item selected after the redraw.
      com.obnedor.orderentry.coe.COEManager.getInstance().updateSession( order_entry, getSelectedLineItemID() );
      return ledger;
   }
   
   /**
    * Fills ids and list with every table row whose product number equals pn and returns how many
    * matched; both arrays are 1-based, while ids holds 0-based row indexes and the labels show
    * 1-based line numbers.
    */
   private int findProductIDInTable( EDynArray ids, EDynArray list, String pn ) 
   {
      int list_ct = 0;
      int row_ct = table.getRowCount();
      for ( int row = 0; row < row_ct; row++ ) 
      {
         String row_pn = table.getIDValueAt( row, 1 );
         if ( row_pn.equals( pn ) ) 
         {
            EDynArray flags = new EDynArray( table.getAdditionalData( FLAGS_KEY, row ) );
            String qty = flags.toString( com.obnedor.files.LedgerGen.LI_FLAGS_QTY_ORDERED );
            list_ct++;
            ids.set( 1, list_ct, Integer.toString( row ) );
            list.set( 1, list_ct, 1, "Line #" + Integer.toString( row + 1 ) );
            list.set( 1, list_ct, 2, "Quantity : " + qty );
         }
      }
      return list_ct;
   }
   
   private com.obnedor.table.EclipseTableColumn[] getTableColumns() 
   {
      com.obnedor.files.LedgerGen ledger_gen = order_entry.getLedgerGen();
      com.obnedor.files.OEView oe_view = ledger_gen.getOEView();
      EDynArray upd_flags = ledger_gen.getLineItemUpdatable();
      EDynArray prev_flags = ledger_gen.getLineItemPrevFocus();
      // The column count is the number of element IDs in the view; headings, widths and flags are
      // read at the same 1-based position.
      int column_ct = oe_view.getEField( com.obnedor.files.OEView.ELEMENT_IDS ).dcount( 1 );
      com.obnedor.table.EclipseTableColumn[] columns = 
         new com.obnedor.table.EclipseTableColumn[column_ct];
   
      for ( int j = 0; j < columns.length; j++ ) 
      {

         int col = j + 1;
         boolean editable = upd_flags.toBoolean( col );
         boolean prevTabFocus = prev_flags.toBoolean( col );
         String heading = oe_view.getField( com.obnedor.files.OEView.COLUMN_HEADINGS, col );
         int width = oe_view.getIntField( com.obnedor.files.OEView.COLUMN_WIDTHS, col );
   
         // get editor
         javax.swing.table.TableCellEditor editor = getColumnEditor( oe_view, col );
   
         // get renderer
         com.obnedor.table.EclipseCellRenderer renderer = getColumnRenderer( oe_view, col );
   
         // join editor and renderer into a column
         com.obnedor.table.ETableComparator comp = getColumnComparator( oe_view, col );
         columns[j] = new com.obnedor.table.EclipseTableColumn(
                  heading, editor, renderer, comp, editable, width );
         columns[j].setPrevTabFocus( prevTabFocus );
   
         // The description column is matched by its heading text, so its minimum width is only
         // computed when the heading is exactly "Product Description".
         if ( heading.equals( "Product Description" ) ) 
         {
            productDescriptionColumn = columns[j];
            calculateProductDescriptionColumnMinWidth();
         }
   
      }
      return columns;
   }
   
   private javax.swing.table.TableCellEditor getColumnEditor( com.obnedor.files.OEView oe_view, 
      int col ) 
   {
      com.obnedor.table.AbstractEclipseCellEditor editor;
   
      int width = oe_view.getIntField( com.obnedor.files.OEView.COLUMN_WIDTHS, col );
   
      boolean numeric = 
         !oe_view.getField( com.obnedor.files.OEView.DECIMAL_PLACES, col ).equals( "" );
      int digits = oe_view.getIntField( com.obnedor.files.OEView.DECIMAL_PLACES, col );
      int mr_conv = oe_view.getIntField( com.obnedor.files.OEView.CONVERSIONS, col );
      boolean neg = 
         com.obnedor.Tools.uniBoolean( 
            oe_view.getField( com.obnedor.files.OEView.NEGATIVE_ALLOWED, col ) 
         );
   
      String just = oe_view.getField( com.obnedor.files.OEView.JUSTIFICATIONS, col );
      // An empty justification becomes character 0, which matches none of the D, R or N cases.
      char ch = (just.length() > 0) ? just.charAt( 0 ) : 0;
   
      if ( ch == 'D' ) 
      {
         editor = new com.obnedor.table.EclipseDateEditor();
      } 
      else if ( numeric && (ch == 'R' || ch == 'N') ) 
      {
         com.obnedor.inputs.Validation val = new ColumnValidation();
         editor = new com.obnedor.table.EclipseNumberEditor( 
            digits, mr_conv, true, val, ch == 'R' && neg 
         );
      } 
      else if ( oe_view.getField( com.obnedor.files.OEView.FORMAT_CODES, col ).equals( "3" ) ) 
      {
         editor = new com.obnedor.table.EclipseCheckBoxEditor();
      } 
      else 
      {
         com.obnedor.files.LedgerGen ledger_gen = order_entry.getLedgerGen();
         String element_id = oe_view.getField( com.obnedor.files.OEView.ELEMENT_IDS, col );
         if ( element_id.equals( "PRODUCT.DESC" ) ) 
         {
            com.obnedor.inputs.Validation val = new com.obnedor.inputs.OrderEntryProductValidation( ledger_gen );
            // Keeps the product validation so the panel can reach it after the editor is built.
            curr_val = (com.obnedor.inputs.OrderEntryProductValidation) val;
            editor = 
               new com.obnedor.table.EclipseProductEditor( val, width, false );
            ((com.obnedor.table.EclipseProductEditor) editor).setOrderEntry( order_entry );
         } 
         else if ( element_id.equals( "QUANTITY" ) ) 
         {
            // The quantity column is given no validation.
            com.obnedor.inputs.Validation val = null;
            editor = new com.obnedor.table.EclipseInputFieldEditor( val, width, false );
         } 
         else 
         {
            EDynArray validation = ledger_gen.getLineItemValidations();
            com.obnedor.inputs.Validation val = new ColumnValidation();
            // A column with its own line item validation code uses it, bound to the current
            // ledger; otherwise ColumnValidation is the fallback.
            if ( !validation.get( col ).equals( "" ) ) 
            {
               val = new com.obnedor.inputs.Validation( validation.get( col ).toString(), "" );
               val.setOrderInformation( order_entry.getLedger(), null, null );
            }
            editor = new com.obnedor.table.EclipseInputFieldEditor( val, width, false );
         }
      }
      // Input field editors accept empty values, so a cell can be cleared.
      if ( editor.getEditor() instanceof com.obnedor.inputs.InputField ) 
      {
         ((com.obnedor.inputs.InputField) editor.getEditor()).setNullsAllowed( true );
      }
      return editor;
   }
   
   private com.obnedor.table.EclipseCellRenderer getColumnRenderer( com.obnedor.files.OEView oe_view, 
      int col ) 
   {
   
      String element_id = oe_view.getField( com.obnedor.files.OEView.ELEMENT_IDS, col );
      // The renderer tests run in order: image, product description, multi-line and check box take
      // priority over the date and numeric justification rules.
      if ( element_id.equals( "PRD.IMG" ) ) 
      {
         return new com.obnedor.table.OEImageCellRenderer( order_entry );
      } 
         else if ( element_id.equals( "PRODUCT.DESC" ) ) 
      {
         return new com.obnedor.table.OEProductDescriptionCellRenderer( order_entry );
      } 
      else if ( oe_view.getBoolField( com.obnedor.files.OEView.MULTI_LINE_ALLOWED, col ) ) 
      {
         return new com.obnedor.table.EclipseMultilineDisplayRenderer();
      } 
      else if ( oe_view.getField( com.obnedor.files.OEView.FORMAT_CODES, col ).equals( "3" ) ) 
      {
         return new com.obnedor.table.EclipseCheckBoxRenderer();
      } 
   
      boolean numeric = 
         !oe_view.getField( com.obnedor.files.OEView.DECIMAL_PLACES, col ).equals( "" );
      int digits = oe_view.getIntField( com.obnedor.files.OEView.DECIMAL_PLACES, col );
      int mr_conv = oe_view.getIntField( com.obnedor.files.OEView.CONVERSIONS, col );
   
      String just = oe_view.getField( com.obnedor.files.OEView.JUSTIFICATIONS, col );
      char ch = (just.length() > 0) ? just.charAt( 0 ) : 0;
   
      if ( ch == 'D' ) 
      {
         return new com.obnedor.table.EclipseDateRenderer();
      } 
      else if ( numeric && (ch == 'R' || ch == 'N') ) 
      {
         com.obnedor.orderentry.OECellNumberRenderer renderer =
                  new com.obnedor.orderentry.OECellNumberRenderer( 
                     digits, mr_conv, true, false 
                  );
         return renderer;
      } 
      else 
      {
         return new com.obnedor.table.EclipseDisplayRenderer();
      }
   
   }
   
   private com.obnedor.table.ETableComparator getColumnComparator( com.obnedor.files.OEView oe_view, 
      int col ) 
   {
      // Columns with no decimal places entry sort by display text, all others sort numerically,
      // matching the numeric test used for editors and renderers.
      if ( oe_view.getField( com.obnedor.files.OEView.DECIMAL_PLACES, col ).equals( "" ) ) 
      {
         return new DisplayCellComparator();
      } 
      else 
      {
         return new NumberCellComparator();
      }
   }
   
   @Override
   public boolean hasExternalMenus() 
   {
      return true;
   }
   
}
