/*
 * Edits one entity's freight settings in a two-tab Swing pane. The first tab holds
 * shipping-requirement checkboxes, a minimum order amount and a carrier table. The second tab
 * holds two "Direct Orders" exclusion choices. buildTable reads the carrier control record into
 * carriers and creates data_table, and display and saveData both depend on these, so initContent
 * must run before frameOpened. Every change listener sets should_save, and both the Save action
 * and a confirmed window close run shouldDisplayError before saveData writes the widgets back into
 * the entity fields.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.RowDataValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class MiscDefaultFreightData extends ContentPane
    implements TableInputChangeListener
{
  /**
   * Entity values as last read by display; they are used only to decide whether the pass-along
   * fields show "No".
   */
  private EDynArray excFreightMarup;
  private EDynArray excCalcFreight;
  private InputField excludeFreightMarkup;
  private InputField excludeCalculatedFreight;
  private EclipseTabbedPane tabbedPane;

  /**
   * Only the title, entity and mode are set here; the widgets are created later by initContent.
   */
  public MiscDefaultFreightData( Entity e, boolean view_only )
  {
    super( "Freight Settings - " + ( ( e.getField( Entity.NAME ).toString( 1, 1, 1 ) ) ) );
    this.view_only = view_only;
    entity = e;
  }

  /**
   * Widgets are filled from the entity first, and the view-only state is applied after that.
   */
  public void frameOpened( EclipseFrameEvent e )
  {
    display();
    setViewOnly( view_only );
  }

  /**
   * The tab content is built before createStatusBar is called, because the status bar reads
   * data_table, which buildTable creates.
   */
  public void initContent()
  {
    tabbedPane = new EclipseTabbedPane();
    setLayout( new BorderLayout() );
    tabbedPane.addTab( "Freight Data", buildFreightData(), 70 );
    tabbedPane.addTab( "Pass Along Freight", buildPassAlongFreight(), 80 );
    add( tabbedPane, BorderLayout.NORTH );
    add( createStatusBar(), BorderLayout.SOUTH );
  }

  protected Component buildFreightData()
  {
    JPanel panel = new JPanel( new BorderLayout( 2, 5 ) );
    panel.add( buildTable(), BorderLayout.CENTER );
    panel.add( buildCheckboxes(), BorderLayout.NORTH );
    return panel;
  }

  protected Component buildPassAlongFreight()
  {

    // Both fields offer the same choice list, and saveData stores the chosen ID. Their changes
    // reach inputValueChanged(InputChangeEvent), which marks the pane dirty.
    excludeFreightMarkup = new InputField( "excFromFreightMarkup", new Validation( "D:,No,Billable Only,Expense Only,All", " " ), -1, true );
    excludeFreightMarkup.addInputChangeListener( this );
    excludeFreightMarkup.setPreferredWidth( 15 );
    addViewOnlyComponent( excludeFreightMarkup );

    excludeCalculatedFreight = new InputField( "excFromCalcFreight", new Validation( "D:,No,Billable Only,Expense Only,All", " " ), -1, true );
    excludeCalculatedFreight.addInputChangeListener( this );
    excludeCalculatedFreight.setPreferredWidth( 15 );
    addViewOnlyComponent( excludeCalculatedFreight );

    JPanel fpanel = new JPanel();
    fpanel.setLayout( new GridBagLayout() );
    GridBagConstraints gc = new GridBagConstraints();
    // Two grid rows, each with a label in column 0 and its field in column 1.
    gc.gridy = 0;
    gc.gridx = 0;
    gc.anchor = GridBagConstraints.WEST;
    gc.weightx = 1;
    fpanel.add( new JLabel( "Exclude from A/P Entry Freight Markup: " ), gc );
    gc.gridx = 1;
    fpanel.add( excludeFreightMarkup, gc );

    gc.gridy = 1;
    gc.gridx = 0;
    fpanel.add( new JLabel( "Exclude from Calculated Freight: " ), gc );
    gc.gridx = 1;
    fpanel.add( excludeCalculatedFreight, gc );

    fpanel.setBorder ( BorderFactory.createCompoundBorder ( BorderFactory.createTitledBorder ( "Direct Orders" ), BorderFactory.createEmptyBorder ( 0, 0, 0, 0 ) ) );

    JPanel topPanel = new JPanel();
    topPanel.setLayout( new BorderLayout() );
    topPanel.add( fpanel, BorderLayout.NORTH );

    return topPanel;
  }

  private EclipseStatusBar createStatusBar()
  {
    EclipseStatusBar bar = new EclipseStatusBar();

    // The three status sections split the width 0.4/0.3/0.3.
    bar.add( "Customer : ", new JLabel( entity.getID() ), 0.4 );
    bar.add( "", getViewOnlyLabel(), 0.3 );
    bar.add( "", data_table.getLineInfoComponent(), 0.3 );

    return bar;
  }

  protected Component buildTable()
  {
    EclipseTableColumn[] cols = new EclipseTableColumn[1];

    // In the record, attribute 1 lists the carriers and attribute 2 holds each carrier's "id -
    // description" methods. Attribute 4 flags the methods that need an account number (see
    // shouldDisplayError). A missing record becomes an empty array, which gives no rows and no
    // validation.
    carriers = Tools.readControlRecord( "DEFAULT.FREIGHT.CARRIERS" );
    if( carriers == null )
      carriers = new EDynArray();
      
    cols[0] = TableColumnFactory.createReadOnlyColumn( "Carrier", false, 20 );

    data_table = new EclipseTable( cols, false, false, false );
    data_table.setEnterToTabMap();
    data_table.addTableInputChangeListener( this );
    // Raising attribute 1 makes each carrier its own table row in the read-only first column.
    data_table.setData( new EDynArray( Tools.raise( carriers.get( 1 ) ) ) );
    
    // After raising, each carrier's methods sit in one attribute, one method per value, so y walks
    // carriers and x walks methods.
    EDynArray type_val = new EDynArray( Tools.raise( carriers.get( 2 ) ) );
    int num_carriers = Tools.dcount( type_val, '\u00fe' );
    for( int y = 1; y <= num_carriers; y++ )
    {
      int count = Tools.dcount( type_val.get( y ), '\u00fd' );
      
      EDynArray ids = new EDynArray( "" );
      EDynArray dis = new EDynArray( "" );
      
      EDynArray tbl_dis = new EDynArray( "" );
      
      for( int x = 1; x <= count; x++ )
      {
        String id = Tools.trim( Tools.field( type_val.get( y, x ), "-", 1 ) );
        String disp = Tools.trim( Tools.field( type_val.get( y, x ), "-", 2 ) );
        ids.set( 1, x, id );
        dis.set( 1, x, disp );
        
        tbl_dis.set( 1, x, id + "\u00fc" + disp );
      }
      
      // Carriers are one-based but table rows are zero-based, hence y - 1. convertBillingType
      // later reads these lists back by row.
      data_table.setAdditionalData( VALIDATE_IDS, ids, y - 1 );
      data_table.setAdditionalData( VALIDATE_DIS, dis, y - 1 );
      
      data_table.setAdditionalData( VALIDATE_TBL_DIS, tbl_dis, y - 1 );
    }


    // Column order is carrier 0, account number 1, type 2, and display, saveData and
    // shouldDisplayError use these indices.
    if( !view_only )
      data_table.addColumn( TableColumnFactory.createInputTableColumn( "Account Number", null, 20, true, false, 40 ) );
    else
      data_table.addColumn( TableColumnFactory.createReadOnlyColumn( "Account Number", false, 40 ) );
      
    if( !view_only )
    {
      RowDataValidation rDataValidation = null;
      // With no carriers there are no method lists, so the Type column gets no row validation.
      if( num_carriers > 0 ) 
        rDataValidation = new RowDataValidation( data_table, VALIDATE_IDS, VALIDATE_DIS, VALIDATE_TBL_DIS );

      data_table.addColumn( TableColumnFactory.createInputTableColumn( "Type", rDataValidation, 20, true, false, 25 ) );
    }
    else
    {
      data_table.addColumn( TableColumnFactory.createReadOnlyColumn( "Type", false, 20 ) );
    }

    return data_table.getScrollContainer();
  }

  /**
   * Any table edit marks the pane as needing a save.
   */
  public void inputValueChanged( TableInputChangeEvent e )
  {
    should_save = true;
  }

  public void display()
  {
    EDynArray carrierData = entity.getField( Entity.CARRIER_DATA );
    EDynArray freightData = entity.getField( Entity.FREIGHT_DATA );
   
    // Rows are bounded by the carrier count in the control record, not by the entity data. Row i
    // reads value i + 1, where subvalue 1 is the account and subvalue 2 is the type code.
    for( int i = 0; i < Tools.dcount( carriers.get( 1 ), '\u00fd' ); i++ )
    {
      data_table.setIDValueAt( carrierData.get( 1, i + 1, 1 ), i, 1, false );
      data_table.setIDValueAt( carrierData.get( 1, i + 1, 2 ), i, 2, false );

      // The type cell keeps the stored code as its ID but shows the matching description.
      data_table.setDisplayValueAt( convertBillingType( carrierData.get( 1, i + 1, 2 ).toString(), i ), i, 2, false );
    }

    // Freight data positions are 1 handling exempt, 2 insurance, 3 extra handling, 4 minimum
    // amount, 5 residential and 6 signature. A flag is set only when its value is "1".
    if( freightData.toString( 1, 1 ).equals( "1" ) )
      handling_box.setSelected( true );
    else
      handling_box.setSelected( false );

    if( freightData.get( 1, 2 ).equals( "1" ) )
      insurance_box.setSelected( true );
    else
      insurance_box.setSelected( false );

    min_amount.setValue( freightData.toString( 1, 4 ) );
    
    residential_address.setValue( freightData.toString( 1, 5 ) );
    extra_handling_box.setValue( freightData.toString( 1, 3 ) );
    signature_required_box.setValue( freightData.toString( 1, 6 ) );
    

    excFreightMarup = entity.getField( Entity.EXC_FREIGHT_MARKUP );
    excCalcFreight = entity.getField( Entity.EXC_CALC_FREIGHT );

    // An empty stored exclusion is shown as "No".
    if( excFreightMarup.get( 1 ).toString().equals( "" ) )
      excludeFreightMarkup.setValue( "No" );
    else
      excludeFreightMarkup.setValue( entity.getField( Entity.EXC_FREIGHT_MARKUP ) );
      
    if( excCalcFreight.get( 1 ).toString().equals( "" ) )
      excludeCalculatedFreight.setValue( "No" );
    else
      excludeCalculatedFreight.setValue( entity.getField( Entity.EXC_CALC_FREIGHT ) );
  }

  /**
   * Maps a stored type code to its description for one row. An empty code, or one missing from
   * that row's VALIDATE_IDS, is returned unchanged. Otherwise the entry at the same position in
   * VALIDATE_DIS is returned.
   */
  protected String convertBillingType( String entityType, int row )
  {
    if( entityType.equals( "" ) )
      return entityType;

    EDynArray billingCodes = data_table.getAdditionalData( VALIDATE_IDS, row );
    int index = billingCodes.locate( entityType, 1, 1 );
    if( index < 0 )
      return entityType;

    EDynArray billingDescriptions = data_table.getAdditionalData( VALIDATE_DIS, row );
    return billingDescriptions.get( 1, index ).toString();
  }

  /**
   * Both buttons report to actionPerformed, and Alt+O and Alt+C are their mnemonics.
   */
  protected JPanel buildButtons()
  {
    OK_button = new EButton( "", "OK" );
    OK_button.setMnemonic( 'O' );

    CANCEL_button = new EButton( "", "Cancel" );
    CANCEL_button.setMnemonic( 'C' );

    JPanel p = new JPanel();
    p.setLayout( new FlowLayout() );
    p.add( OK_button );
    p.add( CANCEL_button );

    OK_button.addActionListener( this );
    CANCEL_button.addActionListener( this );
    
    return p;
  }

  /**
   * Every checkbox reports to actionPerformed, which marks the pane dirty. min_amount uses its own
   * listener for the same purpose.
   */
  protected JPanel buildCheckboxes()
  {    
    handling_box = new EclipseCheckBox ( "handling", "Exempt For Handling" );
    handling_box.setMnemonic ( 'H' );
    insurance_box = new EclipseCheckBox ( "insurance", "Insurance Required" );
    insurance_box.setMnemonic ( 'I' );
    residential_address = new EclipseCheckBox ( "residential", "Residential Address" );
    residential_address.setMnemonic ( 'R' );
    residential_address.addActionListener ( this );
    extra_handling_box = new EclipseCheckBox ( "HNDLG_CHARGE", "Extra Handling Charge" );
    extra_handling_box.setMnemonic ( 'E' );
    extra_handling_box.addActionListener ( this );
    signature_required_box = new EclipseCheckBox ( "signatureRequired", "Signature Required" );
    signature_required_box.setMnemonic ( 'S' );
    signature_required_box.addActionListener ( this );

    handling_box.addActionListener ( this );
    insurance_box.addActionListener ( this );

    handling_box.setEnterToTabMap ( true );
    insurance_box.setEnterToTabMap ( true );
    residential_address.setEnterToTabMap ( true );
    extra_handling_box.setEnterToTabMap ( true );
    signature_required_box.setEnterToTabMap ( true );

    min_amount = new NumberInput ( "minAmtInput", 2, 2, true );
    min_amount.setPreferredWidth ( 10 );
    min_amount.setMaximumCharacters ( 10 );
    // Entered amounts are capped at 1E07, which is 10,000,000.
    min_amount.setMaximumRange ( 1E07 );
    min_amount.addInputChangeListener ( new InputChangeListener ()
    {
      public void inputValueChanged ( InputChangeEvent e )
      {
        should_save = true;
      }
    }
    );

    // In view-only mode every shipping widget is disabled, so no change events can mark the pane
    // dirty.
    if( view_only )
    {
      handling_box.setEnabled( false );
      insurance_box.setEnabled( false );
      min_amount.setEnabled( false );
      residential_address.setEnabled( false );
      extra_handling_box.setEnabled( false );
      signature_required_box.setEnabled( false );
    }

    JPanel p = new JPanel();

    p.setLayout( new GridBagLayout() );
    GridBagConstraints gc = Tools.createConstraints();
    gc.gridx = 0;
    gc.weightx = 0;

    // Five checkboxes fill one grid row, and the minimum-amount label and field fill the next row
    // starting at column 0.
    gc.gridy++;
    p.add( handling_box, gc );
    gc.gridx++;
    p.add( insurance_box, gc );
    gc.gridx++;
    p.add( residential_address, gc );
    gc.gridx++;
    p.add( extra_handling_box, gc );
    gc.gridx++;
    p.add( signature_required_box, gc );

    gc.gridy++;
    gc.gridx = 0;
    p.add( new JLabel( "Minimum Order Amount to Allow Freight" ), gc );
    gc.gridx++;
    p.add( min_amount, gc );
    
    p.setBorder ( BorderFactory.createCompoundBorder ( BorderFactory.createTitledBorder ( "Shipping Requirements" ), BorderFactory.createEmptyBorder ( 0, 0, 0, 0 ) ) );
        
    return p;
  }

  public String getReturnValue()
  {
    return ret_val;
  }

  public Entity getEntity()
  {
    return entity;
  }

  /**
   * Each checkbox is written back to its freight data position as "1" or "". The carrier table and
   * the pass-along fields follow. At the end the dirty flag is cleared and ret_val becomes "save"
   * for getReturnValue.
   */
  protected void saveData()
  {
    EDynArray freightData = entity.getField( Entity.FREIGHT_DATA );

    if( handling_box.isSelected() )
      freightData.set( 1, 1, "1" );
    else
      freightData.set( 1, 1, "" );

    if( insurance_box.isSelected() )
      freightData.set( 1, 2, "1" );
    else
      freightData.set( 1, 2, "" );

    freightData.set( 1, 4, min_amount.getID() );
    
    
    if ( residential_address.isSelected() )
      freightData.set( 1, 5, "1" );
    else
      freightData.set( 1, 5, "" );
      
    if ( extra_handling_box.isSelected() )
      freightData.set( 1, 3, "1" );
    else
      freightData.set( 1, 3, "" );
      
    if ( signature_required_box.isSelected() )
      freightData.set( 1, 6, "1" );
    else
      freightData.set( 1, 6, "" );
      
    entity.setField( Entity.FREIGHT_DATA, freightData.toString() );

    String carrierId = "";
    String carrierType = "";

    EDynArray carrierData = entity.getField( Entity.CARRIER_DATA );
    // Only the first character of a row's type ID is stored, so an ID of "GR" is saved as "G".
    // shouldDisplayError compares types by first character in the same way.
    for( int i = 0; i < Tools.dcount( carriers.get( 1 ), '\u00fd' ); i++ )
    {
      carrierId = data_table.getIDValueAt( i, 1 );
      carrierType = data_table.getIDValueAt( i, 2 );
      carrierData.set( 1, i + 1, 1, carrierId );
      if( ! carrierType.equals( "" ) )
        carrierData.set( 1, i + 1, 2, new String( "" + carrierType.charAt( 0 ) ) );
      else
        carrierData.set( 1, i + 1, 2, carrierType );
    }

    entity.setField( Entity.CARRIER_DATA, carrierData.toString() );

    entity.setField( Entity.EXC_FREIGHT_MARKUP, excludeFreightMarkup.getID() );
    entity.setField( Entity.EXC_CALC_FREIGHT, excludeCalculatedFreight.getID() );

    should_save = false;

    ret_val = "save";
  }

  public boolean hasExternalMenus()
  {
    return true;
  }

  public Component[] getExternalMenus()
  {
    EMenu[] menus = new EMenu[1];

    // The Save item produces the "Save" command handled in actionPerformed.
    menus[0] = new EMenu( "File", 'F', this, this );
    menus[0].addItem( "Save", KeyEvent.VK_S, KeyEvent.VK_S, this, true, true );
    menus[0].addSeparator();
    menus[0].addExitItem( this );

    return menus;
  }

  /**
   * Only the two pass-along fields mark the pane dirty here.
   */
  public void inputValueChanged( InputChangeEvent evt )
  {
    if( evt.getSource().equals( excludeFreightMarkup ) || evt.getSource().equals( excludeCalculatedFreight ) )
      should_save = true;
  }


  /**
   * Save does nothing unless something changed. A failed account check shows an error and returns
   * without saving.
   */
  public void actionPerformed( ActionEvent e )
  {
    if( e.getSource().equals( handling_box ) || e.getSource().equals( insurance_box ) ||
         e.getSource().equals( residential_address ) || e.getSource().equals( extra_handling_box ) ||
         e.getSource().equals( signature_required_box ) )
      should_save = true;

    if( e.getActionCommand().equals( "Save" ) )
    {
      if( should_save )
      {
        if( shouldDisplayError() )
        {
          EclipseOptionPane.showMessageDialog( "MaintEnt MiscDfltFrghtData 1", this, "An Account Number must be entered!", "Error", JOptionPane.ERROR_MESSAGE );
          return;
        }
        saveData();
      }
    }
    if( e.getActionCommand().equals( "Exit" ) )
    {
      closeWindow();
    }
  }

  /**
   * If the user cancels, the window stays open. If the user declines to save, changes are
   * discarded and the window closes. Otherwise the account check must pass before saving and
   * closing, and a failure keeps the window open.
   */
  public boolean windowCloseAllowed()
  {
    if( should_save )
    {
      int op = EclipseOptionPane.showSaveDialog( this );
      if( op == EclipseOptionPane.CANCEL_OPTION )
        return false;
      else if( op == EclipseOptionPane.NO_OPTION )
        return true;
      else
      {
        if( shouldDisplayError() )
        {
          EclipseOptionPane.showMessageDialog( "MaintEnt MiscDfltFrghtData 2", this, "An Account Number must be entered!", "Error", JOptionPane.ERROR_MESSAGE );
          return false;
        }
        saveData();
        return true;
      }
    }
    else
      return true;
  }

  /**
   * Returns true when some carrier row's type matches a method whose attribute 4 flag is "1" while
   * that row's account number is blank. For example, a row typed "G" matches a flagged method "G -
   * Ground", and with an empty account this returns true.
   */
  protected boolean shouldDisplayError()
  {
    EDynArray carrier_list = carriers.get( 1 );
    int carrier_count = Tools.dcount( carrier_list, '\u00fd' );

    for( int crs = 0; crs < carrier_count; crs++ )
    {
      EDynArray carrier_methods_list = carriers.get( 2, crs + 1 );
      int carrier_methods_count = Tools.dcount( carrier_methods_list, '\u00fc' );

      for( int x = 0; x < carrier_methods_count; x++ )
      {
        // The row's selected type does not depend on x. Each method of the carrier is compared
        // against it by first character.
        String selected_method = data_table.getIDValueAt( crs, 2 );
        String curr_method = carriers.toString( 2, crs + 1, x + 1 );

        if( ! selected_method.equals( "" ) && ! curr_method.equals( "" ) && selected_method.charAt( 0 ) == curr_method.charAt( 0 ) &&
            carriers.toString( 4, crs + 1, x + 1 ).equals( "1" ) && data_table.getIDValueAt( crs, 1 ).equals( "" ) )
        {
          // The selected method requires an account number, but none was entered
          return true;
        }
      }
    }

    return false;
  }



  /**
   * Stays "" until saveData runs.
   */
  private String ret_val = "";

  private Entity entity;
  /**
   * Dirty flag, set by any widget or table change and cleared only by saveData.
   */
  private boolean should_save;
  private EclipseTable data_table;
  /**
   * The control record loaded in buildTable; it defines the rows used by display, saveData and
   * shouldDisplayError.
   */
  private EDynArray carriers;
  private EButton OK_button;
  private EButton CANCEL_button;

  private boolean view_only;

  private EclipseCheckBox handling_box;
  private EclipseCheckBox insurance_box;
  private EclipseCheckBox residential_address;
  private EclipseCheckBox extra_handling_box;
  private EclipseCheckBox signature_required_box;

  private NumberInput min_amount;

  /**
   * Keys for the per-row method ID, description and combined lists stored in data_table.
   */
  private final String VALIDATE_IDS = "val_ids";
  private final String VALIDATE_DIS = "val_dis";
  private final String VALIDATE_TBL_DIS = "val_tbl_dis";
}
