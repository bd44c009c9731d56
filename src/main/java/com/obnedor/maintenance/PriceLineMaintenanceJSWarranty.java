/*
 * Edits, for one price line, a vendor and eleven Yes/No/Required settings held in a dynamic array
 * that two named host subroutines read and write. On frameOpened, loadWarrantyInfo calls the read
 * subroutine and keeps two arrays of the result. warranty_info is updated at a fixed position on
 * every field change, and old_warranty_info is the last saved copy. saveWarranty compares the two,
 * asks whether to save, checks that a vendor is set and calls the write subroutine. It refreshes
 * the saved copy only when the write reports no error message, and both the Save menu item and
 * window closing go through it.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Form for JS.PL.WARR.ENTRY to maintain the warranty required fields of a price line
 */
public class PriceLineMaintenanceJSWarranty extends ContentPane implements ActionListener, InputChangeListener
{

	/**
	 * Stays null when the constructor receives an empty id; in that case no data is loaded and
	 * windowCloseAllowed skips saving.
	 */
	private String prl_id;
	
	// holds information read by JS.PL.WARR.ENTRY.READ
	private EDynArray warranty_info;
	/**
	 * Copy of warranty_info as last read or saved; saveWarranty treats equal content as nothing to
	 * save.
	 */
	private EDynArray old_warranty_info;
	
	// fields on the form
	protected InputField vendor_num, model_num, serial_num, product_owner_name, product_owner_address, product_owner_city_st_zip, product_owner_phone, repl_part_etc, request_for_teardown, labor_hours_requested, travel_hours_requested,	service_performed;

	// menus
	protected EMenu[] menus;
	
	//labels
	protected JLabel branch_id_label;
	protected JLabel entity_id_label;
	protected JLabel remit_id_label;
	protected JLabel pobillto_id_label;
	
	/**
	 * Field that gets focus back after checkFields reports an error; it is set only together with
	 * an error message.
	 */
	private Component focus_comp;
	
	public PriceLineMaintenanceJSWarranty( String prl_id )
	{
		// An empty id leaves prl_id null and also skips the size and unvalidated-close settings
		// below.
		if (prl_id.equals("") )
			return;
		this.prl_id = prl_id;
		setNoWindowCloseIfUnvalidated( true );   //keep the window open while input is unvalidated
		setPreferredSize( new Dimension( 350, 320 ) );
	}
	
	@Override
	public String getTitle()
	{
		return( "Acme Price Line Warranty Required Fields" );
	}
	
	@Override
	public void initContent()
    {	
    	createMenus();
    	setLayout( new BorderLayout() );
    	
    	add( createTopPanel(), BorderLayout.NORTH );
    	add( createMainPanel(), BorderLayout.CENTER );
    	
    	//set non-search fields in so they are traversable
    	setIDOnly( false );
    }
	
	protected void createMenus()
    {
   		menus = new EMenu[1];
    	menus[0] = new EMenu( "File", 'F' );
    	// Save reaches actionPerformed by its action command, and the Exit item added below is
    	// handled there as well.
    	menus[0].addItem( "Save", (int)'S', 0, this, true, true );
    	menus[0].addSeparator();
    	menus[0].setParentPane( this );
    	menus[0].addExitItem( this );
    }
	
	protected JPanel createTopPanel()
	{
		JPanel top_panel = new JPanel( new BorderLayout( 5, 5 ) );
		top_panel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 0, 5 ) );
		// Vendor is the only required field, and checkFields tests it again before any write.
		vendor_num = new InputField( "vendor_num", new Validation( "S:VERF.VEN.ID", "TENTITY;X;9;9" ), 35, true );
		addRequiredField( vendor_num, "Vendor Number is a required field" );
		initializeInput( vendor_num );
		InputPanel top_input_panel = new InputPanel();
		top_input_panel.add( "Vendor", vendor_num );
		top_panel.add( top_input_panel, BorderLayout.CENTER );
		return(top_panel);
	}
	
	protected final JPanel createMainPanel()
	{
		JPanel main_panel = new JPanel( new BorderLayout() );

		// All eleven settings share one list of three responses, used for both stored and shown
		// values, so a field stores Yes, No or Required exactly as displayed.
		EDynArray validResponses = new EDynArray();
		validResponses.setValue("Yes\u00fdNo\u00fdRequired");
		
		model_num = new InputField( "model_num", new DataValidation(validResponses,validResponses) , 8, false );
		serial_num = new InputField( "serial_num", new DataValidation(validResponses,validResponses) , 8, false );
		product_owner_name = new InputField( "product_owner_name", new DataValidation(validResponses,validResponses) , 8, false );
		product_owner_address = new InputField( "product_owner_address", new DataValidation(validResponses,validResponses) , 8, false );
		product_owner_city_st_zip = new InputField( "product_owner_city_st_zip", new DataValidation(validResponses,validResponses) , 8, false );
		product_owner_phone = new InputField( "product_owner_phone", new DataValidation(validResponses,validResponses) , 8, false );
		repl_part_etc = new InputField( "repl_part_etc", new DataValidation(validResponses,validResponses) , 8, false );
		request_for_teardown = new InputField( "request_for_teardown", new DataValidation(validResponses,validResponses) , 8, false );
		labor_hours_requested = new InputField( "labor_hours_requested", new DataValidation(validResponses,validResponses) , 8, false );
		travel_hours_requested = new InputField( "travel_hours_requested", new DataValidation(validResponses,validResponses) , 8, false );
		service_performed = new InputField( "service_performed", new DataValidation(validResponses,validResponses) , 8, false );

		
		model_num.setPreferredWidth( 8 );
		
		// Each registered field reports changes to inputValueChanged, which copies its value into
		// warranty_info.
		initializeInput( model_num );
		initializeInput( serial_num );
		initializeInput( product_owner_name );
		initializeInput( product_owner_address );
		initializeInput( product_owner_city_st_zip );
		initializeInput( product_owner_phone );
		initializeInput( repl_part_etc );
		initializeInput( request_for_teardown );
		initializeInput( labor_hours_requested );
		initializeInput( travel_hours_requested );
		initializeInput( service_performed );
		
		InputPanel main_input_panel = new InputPanel();
		main_input_panel.add( "Model # For Equipment", model_num );
		main_input_panel.add( "Serial # For Equipment", serial_num );
		main_input_panel.add( "Product Owner Name", product_owner_name );
		main_input_panel.add( "Product Owner Address", product_owner_address );
		main_input_panel.add( "Product Owner City, St Zip", product_owner_city_st_zip );
		main_input_panel.add( "Product Owner Phone", product_owner_phone );
		main_input_panel.add( "New Replacement Date Code/Serial#", repl_part_etc );
		main_input_panel.add( "Request For Teardown", request_for_teardown );
		main_input_panel.add( "Labor Hours Requested", labor_hours_requested );
		main_input_panel.add( "Travel Hours Requested", travel_hours_requested );
		main_input_panel.add( "Service Performed", service_performed );
		
		main_panel.add( main_input_panel, BorderLayout.CENTER );
		return( main_panel );
	}
	
	private void initializeInput( InputField input )
	{
		input.addInputChangeListener( this );
	}

	public void frameOpened( EclipseFrameEvent evt )
	{	
		// Data is loaded only once the frame opens, after initContent has created the fields that
		// displayData fills.
		loadWarrantyInfo();
	}
	
	public boolean hasExternalMenus()
    {
        return( true );
    }
	
	public Component[] getExternalMenus()
    {
        return( menus );
    }
	
	/**
	 * Call JS.PL.WARR.ENTRY.READ to load the Warranty Info
	 */
	private void loadWarrantyInfo()
	{
		// Both arrays start empty, so saveWarranty and inputValueChanged have objects to work on
		// even when no id is set or the read fails.
		warranty_info = new EDynArray();
		old_warranty_info = new EDynArray();
		if( prl_id != null  &&  !prl_id.equals("") )
		{
			try
			{
				// The subroutine takes three arguments: the price line id goes in at 0, and the
				// warranty data comes back at 1.
				EclipseSubroutine subr = new EclipseSubroutine( "JS.PL.WARR.ENTRY.READ", 3 );
				subr.setArg( 0, prl_id );
				subr.call();
				warranty_info.setValue( subr.getArg( 1 ) );
				// Both arrays get the same string, so their contents stay equal until the user
				// edits a field.
				old_warranty_info.setValue( subr.getArg( 1 ) );
			}
			catch( Exception e )
			{
				String msg = "Error encountered while calling JS.PL.WARR.ENTRY.READ.";
				String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
				LOGGER.error(msg, e, addlInfo);
			}
			// displayData runs even after a failed read, showing whatever the empty arrays hold.
			displayData();
		}	
	}
	
	/**
	 * Call JS.PL.WARR.ENTRY.WRITE to write the Warranty Info
	 */
	private boolean saveWarranty()
	{
		// Unchanged content returns true at once without asking, which lets the window close and
		// makes Save do nothing.
		if( warranty_info.equals( old_warranty_info ) )
			return( true );

		boolean close_ok = false;
		int ans = EclipseOptionPane.showSaveDialog( "saveDialog", this );
		// 6 = save, 1 = discard, anything else cancels
		if( ans == EclipseOptionPane.YES_OPTION )
		{
			// A missing vendor returns false before any write, which keeps the window open with
			// focus on the vendor field.
			boolean save_ok = checkFields();
			if( !save_ok )
				return( false );	
			try
			{
				EclipseSubroutine subr = new EclipseSubroutine( "JS.PL.WARR.ENTRY.WRITE", 3 );
				subr.setArg( 0, prl_id );
				// The whole array is sent, including position 8, which no field on this form
				// edits, so the value read there is written back unchanged.
				subr.setArg( 1, warranty_info );
				subr.call();
				// Argument 2 carries an error message, and an empty message means the write
				// succeeded.
				String err_msg = subr.getArg(2);
				if (err_msg.equals(""))
				{
					// A fresh array built from the string keeps the saved copy separate from
					// warranty_info, so later edits are detected again.
					old_warranty_info = new EDynArray();
					old_warranty_info.setValue( warranty_info.toString() );
					// Set true only when the write returned no error message.
					close_ok = true;
				}
				else
				{
					LOGGER.error("JS.PL.WARR.ENTRY.WRITE returned: " + err_msg);
					EclipseOptionPane.showErrorMessage( "Save Error", this, err_msg, "Save Error" );
				}
			}
			catch( Exception e )
			{
				// An exception leaves close_ok false, so the window stays open and the edits
				// remain unsaved.
				String msg = "Error encountered while calling JS.PL.WARR.ENTRY.WRITE.";
				String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
				LOGGER.error(msg, e, addlInfo);
			}		
		}
		else if( ans == EclipseOptionPane.NO_OPTION )
		{
			// Discarding returns true without reverting warranty_info; the edited values stay in
			// the form but are not written.
			close_ok = true;
		}
		else
			return( false );
		
		return( close_ok );	
	}
	
	/**
	 * Verify the required fields have valid values
	 */
	private boolean checkFields()
	{
		String err_msg = "";
		// Only the vendor is checked here, because the other fields are limited by their response
		// lists.
		if( vendor_num.getID().equals("") )
		{
			err_msg = "Vendor Number is a required field";
			focus_comp = vendor_num;
		}
		if (!err_msg.equals("") )
		{
			EclipseOptionPane.showErrorMessage( "Incomplete Data", this, err_msg, "Incomplete Data" );
			focus_comp.requestFocus();
			return( false );
		}
		return( true );
	}
	
	/**
	 * Display the data in the Warranty_info array
	 */
	private void displayData()
    {		
		// Positions follow the read subroutine's layout: 1 is the vendor, 2 to 7 and 9 to 13 are
		// the settings, and position 8 is not shown.
		String vendor_id = warranty_info.toString(1);
		try
		{
			// The vendor field gets the raw id plus text converted with TENTITY; if that
			// conversion throws, only the raw id is set.
			vendor_num.setValue(vendor_id, Tools.oconv( vendor_id, "TENTITY;X;1;1" ));
		}
		catch( SessionException se )
		{
			LOGGER.error("Could not convert Vendor ID to Name", se);
			vendor_num.setValue(vendor_id);
		}
		
		model_num.setValue(warranty_info.get(2).toString());
		serial_num.setValue(warranty_info.get(3).toString());
		product_owner_name.setValue(warranty_info.get(4).toString());
		product_owner_address.setValue(warranty_info.get(5).toString());
		product_owner_city_st_zip.setValue(warranty_info.get(6).toString());
		product_owner_phone.setValue(warranty_info.get(7).toString());
		repl_part_etc.setValue(warranty_info.get(9).toString());
		request_for_teardown.setValue(warranty_info.get(10).toString());
		labor_hours_requested.setValue(warranty_info.get(11).toString());
		travel_hours_requested.setValue(warranty_info.get(12).toString());
		service_performed.setValue(warranty_info.get(13).toString());
		vendor_num.requestFocus();
    }
	
	@Override
	public void inputValueChanged( InputChangeEvent evt )
	{
		// Each field writes its getID value to the same position that displayData reads it from;
		// for example, a change to serial_num sets position 3.
		Object src = evt.getSource();
	
		if( src.equals(vendor_num) )
		{
			warranty_info.set(1, vendor_num.getID());
		}
		else if( src.equals(model_num) )
		{
			warranty_info.set(2, model_num.getID());
		}
		else if( src.equals(serial_num) )
		{
			warranty_info.set(3, serial_num.getID());
		}
		else if( src.equals(product_owner_name) )
		{
			warranty_info.set(4, product_owner_name.getID());
		}
		else if( src.equals(product_owner_address) )
		{
			warranty_info.set(5, product_owner_address.getID());
		}
		else if( src.equals(product_owner_city_st_zip) )
		{
			warranty_info.set(6, product_owner_city_st_zip.getID());
		}
		else if( src.equals(product_owner_phone) )
		{
			warranty_info.set(7, product_owner_phone.getID());
		}
		else if( src.equals(repl_part_etc) )
		{
			warranty_info.set(9, repl_part_etc.getID());
		}
		else if( src.equals(request_for_teardown) )
		{
			warranty_info.set(10, request_for_teardown.getID());
		}
		else if( src.equals(labor_hours_requested) )
		{
			warranty_info.set(11, labor_hours_requested.getID());
		}
		else if( src.equals(travel_hours_requested) )
		{
			warranty_info.set(12, travel_hours_requested.getID());
		}
		else if( src.equals(service_performed) )
		{
			warranty_info.set(13, service_performed.getID());
		}
	}
	
	public void actionPerformed( ActionEvent evt )
    {	
    	String cmd = evt.getActionCommand();
    	if( cmd.equals( "Exit" ) )
    	{
    		closeWindow();
    	}
    	else if( cmd.equals( "Save" ) )
    	{
    		// The boolean result is ignored here, so a failed or cancelled save simply leaves the
    		// form open.
    		saveWarranty();
    	}
    }
	
	public boolean windowCloseAllowed()
	{
		boolean close_ok = true;
		// warranty_info and old_warranty_info are separate objects once loaded, so this reference
		// test passes whenever a price line id was given. The content comparison in saveWarranty
		// then decides whether the user is asked at all.
		if( warranty_info != old_warranty_info && prl_id != null )
		{
			close_ok = saveWarranty();	
		}
		return( close_ok );	
	}
	
	private static final String CLASS_NAME = PriceLineMaintenanceJSWarranty.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

}
