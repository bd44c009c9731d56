package com.obnedor.orderentry.prodrels;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EPopupMenu;
import com.obnedor.ETextPane;
import com.obnedor.Tools;

import java.awt.Component;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * This panel lets display the parent product's properties.
 * 
 */
@SuppressWarnings("serial")
public class ParentPanel extends JPanel {

    // Data members
    private String orderMode;
    private ETextPane parentText;
    private EPopupMenu popupMenu;
    private BorderComponentPanel topLevelPanel;
    private final ContentPane parentPane;

    // Constants
    private static final String PARENT_TITLE_FMT = "<html><b>Parent:&nbsp;%1$s</b>";
    private static final String RED = "990000";
    private static final String GREEN = "CCFF99";
    private static final String WHITE = "FFFFFF";
    private static final String BLACK = "000000";

    /**
     * Constructs a <code>ParentPanel</code> containing no data.
     * Defaults to the order mode "S".
     * @param parent The parent <code>ContentPane</code> object which controls this <code>ParentPanel</code>.
     */
    public ParentPanel( ContentPane parent ) {
        this(parent, "S" );
    }
    
    /**
     * Constructs a <code>ParentPanel</code> containing no data.
     * @param parent The parent <code>ContentPane</code> object which controls this <code>ParentPanel</code>.
     * @param orderMode A string representing the order mode for the current order. The price is only shown for "S".
     */
    public ParentPanel( ContentPane parent, String orderMode ) {
        parentPane = parent;
        this.orderMode = orderMode;
        this.initComponents();
        
    }
    
    /**
     * Creates all of the components necessary for this panel and sets the child component layouts.
     */
    private void initComponents() {
        parentText = new ETextPane( "parentTextPane" );
        parentText.setMargin(new Insets(0,0,0,0));
        parentText.setContentType( "text/html" );
        parentText.setEditable( false );
        parentText.setBackground( UIManager.getColor("Panel.background") );
        this.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        this.setLayout( new BoxLayout(this, BoxLayout.Y_AXIS) );
        
        topLevelPanel = new BorderComponentPanel( "Parent", BorderComponentPanel.IconType.PARENT, parentText );
        // This must run after topLevelPanel is created, because setParentInfo sets the title on it
        // and would fail on a null panel.
        setParentInfo(null);
        setPopupMenu();
        
        parentText.addMouseListener( new MouseAdapter() {
            public void mouseReleased( MouseEvent me ) {
                // Only a single-click popup trigger on release opens the menu; platforms that
                // raise the trigger on press rather than release do not show it from here.
                if( me.isPopupTrigger() && me.getClickCount() == 1 ) {
                    Point p = me.getPoint();
                    popupMenu.show( parentText, p.x, p.y );
                }
            }
        });
        
        this.add(topLevelPanel);
        
    }
    
    /**
     * Initializes the popup menu for this panel.
     */
    private void setPopupMenu() {
        EMenuItem invInqMenu = new EMenuItem( "Inventory Inquiry" );
        EMenuItem futLedMenu = new EMenuItem( "Future Ledger" );
        EMenuItem histLedMenu = new EMenuItem( "History Ledger" );
        EMenuItem salesHistoryMenu = new EMenuItem( "Product Sales History" );
        EMenuItem prodMaintMenu = new EMenuItem( "Product Maintenance" );
        EMenuItem prodInvMenu = new EMenuItem( "Inventory Data" );
        popupMenu = new EPopupMenu();
        popupMenu.add( invInqMenu );
        // Every menu item reports to the owning ContentPane, which is expected to tell the items
        // apart by their labels or source.
        invInqMenu.addActionListener( parentPane );
        popupMenu.add( futLedMenu );
        futLedMenu.addActionListener( parentPane );
        popupMenu.add( histLedMenu );
        histLedMenu.addActionListener( parentPane );
        popupMenu.add( salesHistoryMenu );
        salesHistoryMenu.addActionListener( parentPane );
        popupMenu.addSeparator();
        popupMenu.add( prodMaintMenu );
        prodMaintMenu.addActionListener( parentPane );
        popupMenu.add( prodInvMenu );
        prodInvMenu.addActionListener( parentPane );
        
    }
    
    /**
     * Sets the data for the parent panel.
     * @param ri The <code>RelatedItems</code> object whose data is to be displayed.
     */
    public void setData( RelatedItems ri ) {
        // This throws IllegalStateException when ri has not been loaded, because
        // getParentDisplayData requires a successful load.
        setParentInfo( ri.getParentDisplayData() );
    }
    
    /**
     * Determines if a given component was the origin of an action taken in
     * another panel.
     * @param c The <code>Component</code> to check.
     * @return <code>true</code> if the given component was the origin of the action,
     * otherwise, <code>false</code>.
     */
    public boolean doesComponentMatch( Component c ) {
        boolean componentMatched = false;
        
        // The match is by identity with this panel's own text pane, so an equal but different pane
        // never counts.
        if( c instanceof ETextPane ) {
            if( (ETextPane)c == this.parentText )
                componentMatched = true;
        }
        
        return componentMatched;
    }
    
    
    /**
     * Sets the parent item information.
     * @param data A <code>EDynArray</code> containing the parent product's
     * properties. If <code>null</code> is supplied, the statistics will be set to
     * a default value.
     */
    private void setParentInfo( EDynArray data ) {
        // These defaults are what the panel shows when no data is supplied, which is how the
        // constructor first fills the panel before any product is loaded.
        String qtyOrdered = "0";
        String description = "none";
        int qtyAvail = 0;
        String price = "0.00";
        String availBgColor = RED;
        String availFgColor = WHITE;
        
        if( data != null ) {
            qtyOrdered = data.toString(1, 1);
            description = data.toString( 1, 2, 2 );
            // Only a positive available quantity switches the cell to the green background with
            // black text; zero or negative keeps the red-and-white look.
            qtyAvail = Tools.uniInt( data.toString(1, 3) );
            // The raw price is divided by 1000 and shown with three decimals in an 8-wide field,
            // so a raw value of 12345 becomes "  12.345".
            double priceDouble = Tools.uniDouble( data.toString( 1, 4 ) ) / 1000.0d;
            price = String.format("%1$8.3f", priceDouble);
            if( qtyAvail > 0 ) {
                availBgColor = GREEN;
                availFgColor = BLACK;
            }
            
        }
        
        topLevelPanel.setTitle( String.format(PARENT_TITLE_FMT, description) );
        
        StringBuffer buf = new StringBuffer(200);
        buf.append( "<html><table border=\"1\" width=\"100%\">" );
        buf.append( "<tr><td><b>Order Qty:</b>&nbsp;").append( qtyOrdered ).append( "</td>" );
        buf.append( "<td bgcolor=\"").append( availBgColor ).append( "\" >" );
        buf.append( "<font color=\"").append( availFgColor ).append( "\" >" );
        buf.append( "<b>Available:</b>" );
        buf.append( "&nbsp;" ).append( qtyAvail ).append( "</font></td>" );
        // The order mode is compared with equals on the field, so a null order mode passed to the
        // constructor throws here during construction.
        if( this.orderMode.equals( "S" ) ) { // Price is only shown in order mode "S"
            buf.append( "<td><b>Price:</b>&nbsp;" ).append( price ).append( "</td>" );
        }
        buf.append( "</tr></table></html>" );
        this.parentText.setText( buf.toString() );
    }
}
