/*
 * Builds a read-only table of the exchange-account amounts for each branch of a ledger. display
 * sums the ledger's G/L amounts by branch, negated, and lists each non-zero sum with its debit or
 * credit side. The table is built in initContent and filled when the frame opens. OK just closes.
 */
package com.obnedor.gl;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/*
    This class is used for interbranch exchange postings.  journal entries that
    post to more than one branch will need to post to the exchange account as
    well.  This class displays the exchange amounts for the user needed to
    complete the journal entry.
*/

public class JournalEntryExchange extends ContentPane 
    implements ActionListener {

    protected EclipseTable table;
    protected Ledger ledger;

    public JournalEntryExchange( Ledger ledger ) {
        this.ledger = ledger;

    }

    public void actionPerformed( ActionEvent ev ) {
        // the only button is okay. this will close the window
        closeWindow();
    }

    protected void display() {
      EDynArray br_glids = ledger.getEField( Ledger.BR_GLID );
      int ct = br_glids.dcount( 1, 1 );
      EDynArray brs = new EDynArray();
      EDynArray totals = new EDynArray();
      int total = 0;
      
      // Each multivalue of BR_GLID pairs with the GL_AMT multivalue at the same index. The branch
      // is the part before the first "~".
      for ( int i = 1; i <= ct; i++ ) {
        String br = Tools.field( br_glids.toString( 1, 1, i ), "~", 1 );
        // A negative result is taken as "not found": its absolute value is the position where the
        // new branch is stored, so totals uses the same index.
        int x = brs.locate( br, 0 );

        if ( x < 0 ) {
          x *= -1;
          brs.set( x, br );
        }

        // Subtracts each amount from the branch total. For example, amounts 100 and -30 on branch
        // 1 give 0-100=-100, then -100-(-30)=-70.
        total = totals.toInt( x ) - 
          Tools.uniInt( ledger.getEField( Ledger.GL_AMT ).toString( 1, 1, i ) );
        totals.set( x, "" + total );
      }
        
      EDynArray data = new EDynArray();
      ct = brs.dcount();

      for ( int j = 1; j <= ct; j++ ) {
        // Branches whose totals net to zero get no row values, since no exchange posting is
        // needed.
        if ( totals.toInt( j ) != 0 )  {
          data.set( j, 1, brs.toString( j ) );
          data.set( j, 2, "Exchange Account" );
          
          // A positive total is shown as a debit. A negative one is shown as its absolute value
          // with CR, so the -70 above shows as 70 CR.
          if ( totals.toInt( j ) > 0 ) {
            data.set( j, 3, "" + totals.toInt( j ) );
            data.set( j, 4, "DB" );
          } else {
            data.set( j, 3, "" + -1 * totals.toInt( j ) );
            data.set( j, 4, "CR" );
          }
        }
      }

      table.setData( data );
    }


    public void frameOpened( EclipseFrameEvent ev ) {
        display();
    }

    public void initContent() {
        // branch, account/description, amount, CR/DB
         EclipseTableColumn[] cols = new EclipseTableColumn[4];
         cols[0] = TableColumnFactory.createReadOnlyColumn("Branch", false, 8);
         cols[1] = TableColumnFactory.createReadOnlyColumn("Account/Description", false, 25);
         // The amount column is numeric with 2 decimals. The other three columns are plain
         // read-only text.
         cols[2] = TableColumnFactory.createNumberColumn("Amount", 2, 2, false, 15);   
         cols[3] = TableColumnFactory.createReadOnlyColumn("CR/DB", false, 8);
         table = new EclipseTable( cols, false );
        EButton ok = new EButton("", "OK");
        ok.addActionListener( this );
        ok.setMnemonic('O');

        JPanel button = new JPanel();
        button.add( ok );
        
        setLayout(new BorderLayout());
        add(table.getScrollContainer(), BorderLayout.CENTER);
        add(button, BorderLayout.SOUTH);
        setTitle("Interbranch Exchange Posting - " + ledger.getID());

        pack();
    }
}
