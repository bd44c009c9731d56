/*
 * Shows, for one product, the on-hand quantity at each Johnstone member. A product comes either
 * from the two-argument constructor, which frameOpened loads, or from the product field, which
 * inputValueChanged loads. Either way getData calls the JS.GET.OHQ subroutine, caches the raw
 * result in data, and fills the table through filterData. filterData hides rows whose on-hand is
 * not positive unless Show All is ticked. Toggling the checkbox only re-filters the cached data
 * and does not call the subroutine again. frameOpened and inputValueChanged use the fields that
 * initContent creates through createMainInput and createDescriptionPanel.
 */
package com.obnedor.addon.johnstone;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class JohnstoneMembersQuantityOnHandInquiry extends ContentPane implements 
ActionListener, InputChangeListener
{
    
    protected EclipseTable              table;
    protected EclipseTableColumn[]      columns;
    
    protected InputField                statusField;
    protected InputField                productField;
    protected TextAreaInput             description;
    protected String                    productID;
    /**
     * Full PRODUCT record text passed in by the caller; frameOpened puts it in both the product
     * display and the description area.
     */
    protected String                    productDesc;
    
    protected JLabel                    linesLabel;
    
    /**
     * Mirrors the Show All checkbox; filterData reads it on every call.
     */
    protected boolean                   showAll;
    protected EclipseCheckBox           showAllBox;
    
    /**
     * Unfiltered result of the last subroutine call, one row per attribute, kept so Show All can
     * re-filter without another call.
     */
    protected EDynArray                 data;
    
    public JohnstoneMembersQuantityOnHandInquiry()
    {
        
    }
    
    public JohnstoneMembersQuantityOnHandInquiry( String pn, String product_desc )
    {   
        // Nulls become empty strings so that frameOpened's preload check can compare with equals
        // without a null failure.
        productID = ( pn == null ) ? "" : pn;
        productDesc = ( product_desc == null ) ? "" : product_desc; 
    }
    
    public boolean hasExternalMenus()
    {
        return false;
    }
    
    public String getTitle()
    {
        return "Johnstone Onhand Inquiry";
    }
    
    public void frameOpened( EclipseFrameEvent evt )
    {
        productField.requestFocus();
        productField.setAsInitialIDField( true );
        
        // A product is preloaded only when the constructor received a non-empty one; the
        // no-argument constructor leaves the form waiting for input.
        if( productID != null && !productID.equals( "" ) )
        {
            // Leaves the ID-only state that initContent set before the fields are filled and the
            // data is fetched.
            setIDOnly( false );
            productField.setDisplayString( productDesc.toString() );
            description.setID( productDesc.toString() );
            productField.setID( productID );
            getData();
        }
    }
    
    public void initContent()
    {
        showAll             = false;
        
        columns             = new EclipseTableColumn[2];
        columns[0]          = TableColumnFactory.createReadOnlyColumn( "Johnstone Member", false, 40, 40, 60 );
        columns[1]          = TableColumnFactory.createNumberColumn( "Onhand", 9, 0, 0, false, 9 );

        table = new EclipseTable( columns, false );
        // The table's line-info label is placed in the status bar below, so the current line is
        // shown there.
        linesLabel  = table.getLineInfoComponent();
        table.setVisibleRowCount( 15 );

        EclipseStatusBar statusBar = new EclipseStatusBar();        
        statusBar.add( "Line ", linesLabel, 9, 0d );

        setLayout( new BorderLayout() );
        add( createMainInput(), BorderLayout.NORTH );
        add( table.getScrollContainer(), BorderLayout.CENTER );
        add( statusBar, BorderLayout.SOUTH );
        
        // Put the form into its initial ID-only state.
        setIDOnly( true );
    }
    
    protected Component createMainInput()
    {
        JPanel      comp        = new JPanel( new BorderLayout() );
        InputPanel  prodBox;

        productField    = new InputField( "product", new ProductValidation(), -1, false );
        productField.addInputChangeListener( this );
        productField.setAsInitialIDField( true );
        productField.setPreferredWidth( 25 );

        prodBox = new InputPanel();
        prodBox.add( "Product", 'P', productField );
        
        showAllBox      = new EclipseCheckBox( "ShowAllCheckBox", "Show All" );
        showAllBox.setSelected(false);
        showAllBox.addInputChangeListener( this );

        comp.add( prodBox, BorderLayout.CENTER );
        comp.add( showAllBox, BorderLayout.EAST );
        comp.add( createDescriptionPanel(), BorderLayout.SOUTH );
        
        return comp;
    }
    
    protected Component createDescriptionPanel()
    {
        JPanel  comp        = new JPanel( new BorderLayout() );
        
        description     = new TextAreaInput( "description", 3, 35 );
        description.setEditable( false );
        description.setDisabledBackground( UIManager.getColor( "TextArea.background" ) );
        
        comp.setBorder( BorderFactory.createTitledBorder( "Description" ) );
        comp.add( description );
        
        return (comp);
    }
    
    protected void getData()
    {
        try
        {
            EclipseSubroutine       subr;
            // The subroutine has four arguments: the product ID and a literal "1" go in, and only
            // argument 2 is read back as the result.
            subr = new EclipseSubroutine( "JS.GET.OHQ", 4 );
            subr.setArg( 0, productField.getID() );
            subr.setArg( 1, "1" );

            subr.call();

            // Replaces the cache on every successful call, so a later Show All toggle filters this
            // product's rows.
            data = new EDynArray( subr.getArg( 2 ) );

            EDynArray filteredData  = filterData();
            
            table.setData( filteredData, true );
            
            // Focus moves to the table only when some row survived the filter; otherwise it stays
            // where it was.
            if( table.getRowCount() > 0 )
            {
                table.requestFocus();
            }
        }
        catch( Exception e )
        {
            String msg = "Error encountered while calling JS.GET.OHQ.";
            // The dialog returns extra text, which is logged with the error so the log and the
            // dialog agree.
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error( msg, e, addlInfo );
        }
        
        return;
    }
    
    private EDynArray filterData()
    {
        EDynArray       filteredData    = new EDynArray();
        // dcount gives the number of attributes, and the loop below walks them from 1, matching
        // EDynArray's 1-based positions.
        int             dataCnt         = data.dcount();
        int             onHand          = 0;
        int             fcnt            = 1;

        for (int i = 1; i <= dataCnt; i++)
        {
            // Value 2 of each attribute is the on-hand quantity shown in the second column.
            onHand  = data.get( i, 2 ).toInt();

            // With Show All off, rows holding 0 or a negative quantity are dropped, so a row with
            // 5 is kept and a row with 0 or -2 is not.
            if( showAll || onHand > 0 )
            {
                // fcnt packs the kept rows with no gaps: if source rows 1 and 3 pass, they become
                // rows 1 and 2.
                filteredData.set( fcnt, data.get( i ) );
                fcnt++;
            }
        }
        
        return (filteredData);
    }
    
    public void inputValueChanged( InputChangeEvent evt )
    {
        Object src = evt.getSource();

        if( src.equals( productField ) ) 
        {
            setIDOnly( false );
            productID   = productField.getID();
            // The product's record is read so the field can show its first value and the
            // description area can show the whole record.
            EDynArray prdDesc   = new EDynArray( Tools.readRecord( "PRODUCT", productID, 1 ) );
            
            productField.setDisplayString( prdDesc.get( 1, 1 ).toString() );
            description.setID( prdDesc.toString() );
            getData();
            
        }
        else if( src == showAllBox )
        {
            if( showAllBox.isSelected() )
            {
                showAll = true;
            }
            else
            {
                showAll = false;
            }
            
            // Re-filters the cached data from the last lookup instead of calling the subroutine
            // again.
            EDynArray showAllData  = filterData();
            
            table.setData( showAllData, true );
        }
    }
    
        
    private static final String CLASS_NAME  = JohnstoneMembersQuantityOnHandInquiry.class.getName();
    private static final Logger LOGGER      = Logger.getLogger( CLASS_NAME );
}
