package com.obnedor.files;

import com.obnedor.ActionManager;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.maintenance.ZipCodeMaintenance;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

public class Zip4Tools {
	
	private static final Logger LOGGER = Logger.getLogger(Zip4Tools.class);

	/** Hidden constructor */
	private Zip4Tools() { }
	
	/**
	 * Return a new/existing/updated zip code for display and selection.
	 * 
	 * @param parent	The content pane for the dialog's parent.
	 * @param search_id	The search ID for new zip codes.
	 * 
	 * @return The existing/updated/new zip code.
	 */
	public static AddressInformation getZipCode(
		final ContentPane	parent,
		final String		search_id )
	{
		return getZipCode( parent, search_id, null );
	}
	
	/**
	 * Return a new/existing/updated zip code for display and selection.
	 * 
	 * @param parent	The content pane for the dialog's parent.
	 * @param search_id	The search ID for new zip codes.
	 * @param initialInfo The initial address information or null if there is none.
	 * 
	 * @return The existing/updated/new zip code.
	 */
	public static AddressInformation getZipCode(
		final ContentPane			parent,
		final String				search_id,
		final AddressInformation	initialInfo )
	{
		boolean done = false;
		EDynArray resps = new EDynArray();
		// Arguments 0 to 5 carry the search ID, city, state, full zip code, tax jurisdiction and
		// country, 6 returns messages and 7 carries the responses gathered so far.
		EclipseSubroutine sub = new EclipseSubroutine( "ZIP.CODE.GET", 8 );
		AddressInformation info = new AddressInformation();
		try
		{
			// The loop repeats the call until it returns no messages, and each round answers the
			// first pending action and sends the responses back through argument 7.
			while ( !done )
			{
				sub.setArg( 0, search_id );
				// Initial address values are seeded only when flag field 53 is set and initial
				// info was given; otherwise the call starts from the search ID alone.
				if ( Tools.uniBoolean( Common.getField( 53 ) ) 
					&& initialInfo != null )
				{
					info.setField( AddressInformation.CITY, initialInfo.getField( AddressInformation.CITY ) );
					info.setField( AddressInformation.STATE, initialInfo.getField( AddressInformation.STATE ) );
					info.setField( AddressInformation.ZIPCODE, initialInfo.getField( AddressInformation.ZIPCODE ) );
					info.setField( AddressInformation.ZIP_EXT, initialInfo.getField( AddressInformation.ZIP_EXT ) );
					info.setField( AddressInformation.TAX_JUR, initialInfo.getField( AddressInformation.TAX_JUR ) );
					info.setField( AddressInformation.COUNTRY, initialInfo.getField( AddressInformation.COUNTRY ) );
					// Arguments 1 to 3 are reset on every pass, because the previous call may have
					// overwritten them with its results.
					sub.setArg( 1, initialInfo.getField( AddressInformation.CITY ) );
					sub.setArg( 2, initialInfo.getField( AddressInformation.STATE ) );
					sub.setArg( 3, initialInfo.getFullZipCode() );
				}
				sub.setArg( 6, "" );
				sub.setArg( 7, resps );
				sub.call();
				EDynArray msgs = new EDynArray( sub.getArg( 6 ) );
				// The lookup counts as not found only when all five result arguments come back
				// empty.
				boolean notFound = sub.getArg( 1 ).equals( "" ) && sub.getArg( 2 ).equals( "" ) 
					&& sub.getArg( 3 ).equals( "" ) && sub.getArg( 4 ).equals( "" ) 
					&& sub.getArg( 5 ).equals( "" );
				// The loop ends only on an empty message list; while messages keep coming, the
				// user is asked again.
				if ( msgs.toString().equals(  "" ) )
				{
					done = true;
					if ( !notFound )
					{
						// Each returned piece overwrites the seeded value only when it is
						// non-empty, so blank results keep the initial address data.
						if ( !sub.getArg( 1 ).equals( "" ) )
						{
							info.setField( AddressInformation.CITY, sub.getArg( 1 ) );
						}
						if ( !sub.getArg( 2 ).equals( "" ) )
						{
							info.setField( AddressInformation.STATE, sub.getArg( 2 ) );
						}
						// The returned zip is split on the dash, so "12345-6789" fills ZIPCODE
						// with "12345" and ZIP_EXT with "6789".
						if ( !Tools.field( sub.getArg( 3 ), "-", 1 ).equals( "" ) )
						{
							info.setField( AddressInformation.ZIPCODE, Tools.field( sub.getArg( 3 ), "-", 1 ) );
						}
						if ( !Tools.field( sub.getArg( 3 ), "-", 2 ).equals( "" ) )
						{
							info.setField( AddressInformation.ZIP_EXT, Tools.field( sub.getArg( 3 ), "-", 2 ) );
						}
						if ( !sub.getArg( 4 ).equals( "" ) )
						{
							info.setField( AddressInformation.TAX_JUR, sub.getArg( 4 ) );
						}
						if ( !sub.getArg( 5 ).equals( "" ) )
						{
							info.setField( AddressInformation.COUNTRY, sub.getArg( 5 ) );
						}
					}
				}
				else
				{
					// Only the first action is handled per round, with one response appended
					// before the next call.
					ZipActionManager.displayActions( parent, msgs, resps, true );
				}
			}
		}
		catch (Exception ex)
		{
			LOGGER.error("Failed to complete call to subroutine ZIP.CODE.GET.", ex);
		}
		return info;
	}
	
	/**
	 * Look up the given zip code.
	 * 
	 * @param zipCode	The zip code to look up.
	 * 
	 * @return True if the lookup returned messages or any address data,
	 *			false if nothing was found or the call failed.
	 */
	public static boolean checkZipCode( final String	zipCode )
	{
		EclipseSubroutine sub = new EclipseSubroutine( "ZIP.CODE.GET", 8 );
		boolean notFound = true;
		try
		{
			sub.setArg( 0, zipCode );
			sub.setArg( 6, "" );
			sub.call();
			EDynArray msgs = new EDynArray( sub.getArg( 6 ) );
			notFound = sub.getArg( 1 ).equals( "" ) && sub.getArg( 2 ).equals( "" ) 
				&& sub.getArg( 3 ).equals( "" ) && sub.getArg( 4 ).equals( "" ) 
				&& sub.getArg( 5 ).equals( "" );
			// Any message counts as found even when all address fields are empty.
			if ( !msgs.toString().isBlank() )
			{
				return true;
			}
		}
		catch (Exception ex)
		{
			LOGGER.error("Failed to complete call to subroutine ZIP.CODE.GET.", ex);
			return false;
		}
		return !notFound;
	}
	
	/**
	 * Show the zip code dialog for entry of a new zip code.  Note that if the
	 * user does not save the zip code, the value is not returned.
	 * 
	 * @param parent	The parent content pane for the dialog.
	 * 
	 * @return The new zip code.
	 */
	public static String createNewZipCode( final ContentPane parent )
	{
		ZipCodeMaintenance zipMaint = new ZipCodeMaintenance( true );
		String s = EclipseWindowController.showDialog( parent, zipMaint, true );
		// Any dialog result other than "save" yields an empty string, never null.
		if ( s.equals( "save" ) )
		{
			return zipMaint.getReturnZipCode();
		}
		else return "";
	}
	
	/**
	 * Show the zip code dialog for entry of a new zip code, starting from
	 * the given zip id.  Note that if the user does not save the zip code,
	 * the value is not returned.
	 * 
	 * @param parent	The parent content pane for the dialog.
	 * @param zip_id	The zip id the dialog starts with.
	 * 
	 * @return The new zip code.
	 */
	public static String createNewZipCode( 
		final ContentPane	parent, 
		final String		zip_id )
	{
		ZipCodeMaintenance zipMaint = new ZipCodeMaintenance( zip_id, true );
		String s = EclipseWindowController.showDialog( parent, zipMaint, true );
		if ( s.equals( "save" ) )
		{
			return zipMaint.getReturnZipCode();
		}
		else return "";
	}
	
	/**
	 * Fetch address data from the address verification service for the
	 * first address line and the given zip code.  If more than two addresses
	 * come back, a menu table of the options is shown for selection.
	 * @param	parent		The GUI which contains this dialog.
	 * @param	initialInfo	The address whose first line is verified, or null.
	 * @param	newZip		The zip code to verify.
	 * @return	The city, state, zip code, zip extension and country of the
	 *			chosen address, or null if there is none or none was selected.
	 */
	public static AddressInformation getZipCodeWithService(
			final ContentPane			parent,
			final AddressInformation	initialInfo,
			final String				newZip)
	{
		EclipseSubroutine sub = new EclipseSubroutine( 
				"VERF.ADDR.WITH.SRVC", 5 );
		AddressInformation info = null;
		EDynArray address = new EDynArray();
		try {
			// Only the first address line and the zip code are sent
			if ( initialInfo != null )
			{
				// Attribute 1 holds the address line and attribute 7 the zip code. With null
				// initial info, argument 0 is left unset and the call goes ahead anyway.
				address.set(1, initialInfo.getField( 
						AddressInformation.ADDRESS_LINE1));
				address.set(7, newZip);
				sub.setArg( 0, address);
			}
			sub.call();
			String errorMsg = sub.getArg(4);
			// A non-empty error in argument 4 leaves info null.
			if (errorMsg.equals("")) {
				EDynArray validAddresses = new EDynArray(sub.getArg(2));
				int validAddressCount = validAddresses.dcount();
				EDynArray dispAddresses = new EDynArray();
				EDynArray headers = new EDynArray();
				headers.append(1, "City");
				headers.append(1, "State");
				headers.append(1, "Zip");
				int row = 0;
				// The menu is shown only for more than two addresses. With exactly two, the second
				// entry is taken; with one, the first; with none, null is returned.
				if (validAddressCount > 2) {
					for (int x = 1; x <= validAddressCount; x++) {
						dispAddresses.append(1, x, 
								validAddresses.get(x, 4).toString());
						dispAddresses.append(1, x, 
								validAddresses.get(x, 5).toString());
						dispAddresses.append(1, x, 
								validAddresses.get(x, 7).toString());								
					}
					
					MenuTableDialog addresses = new MenuTableDialog(
							parent, "Select Address", headers, 
							dispAddresses, dispAddresses);
					addresses.showDialog();	
					row = addresses.getSelectedRow();
					// A cancelled menu returns null.
					if (row == -1) {
						return null;
					}
								
				} else if (validAddressCount == 2) {
					row = 1;
				} else if (validAddressCount == 0) {
					return null;
				}
				// The selected row is zero-based while the array is one-based, so row 0 reads
				// entry 1. Attributes 4, 5, 6 and 7 are taken as city, state, country and zip
				// code.
				EDynArray validAddress = new EDynArray(
						validAddresses.get(row+1).raise(1));
				String city = validAddress.get(4).toString();
				String state = validAddress.get(5).toString();
				String country = validAddress.get(6).toString();
				String zip = Tools.field(validAddress.get(7).toString(), 
						"-", 1);
				String zipExt = Tools.field(validAddress.get(7).toString(), 
						"-", 2);
				
				info= new AddressInformation();
				info.setField(AddressInformation.CITY, city);
				info.setField(AddressInformation.STATE, state);
				info.setField(AddressInformation.ZIPCODE, zip);
				info.setField(AddressInformation.ZIP_EXT, zipExt);
				info.setField(AddressInformation.COUNTRY, country);
			}
		}
		catch (Exception ex)
		{
			LOGGER.error("Failed to complete call to subroutine VERF.ADDR.WITH.SRVC.", ex);					
		}
		return info;
	}
	
	//************************************************************************//
	//		Class ZipActionManager
	//************************************************************************//
	
	public static class ZipActionManager extends ActionManager
	{
		public static final String NEW_ZIPCODE =	"CREATE.NEW.ZIPCODE";
		
		public static boolean displayActions( 
			final ContentPane	parent, 
			final EDynArray		actions, 
			final EDynArray		resps,
			final boolean		only_one )
		{
			boolean		is_last;
			boolean		abort;
			int			j;
			int			act_ct;
			int			count;
			int			end_ct;
			String		type;
			EDynArray	action;
			EDynArray	data;
			EDynArray	temp;
			act_ct = actions.dcount();
			// When only_one is set, a single action is handled per call and the rest stay in the
			// array.
			end_ct = ( only_one ) ? 1 : act_ct;
			abort = false;
			for ( j = 1; ( j <= end_ct ) && !abort; ++j )
		 	{
		 		// is_last compares against the full action count, so with only_one it is true only
		 		// when exactly one action existed.
		 		is_last = ( j == act_ct );
		 		// Each pass removes the head entry from the caller's array, so the array is
		 		// consumed in place.
		 		temp = actions.remove( 1 );
		 		count = temp.dcount( 1 );
				// Values before DATA_KEY.vm_pos form the action header, and the values from there
				// to the end form its data.
				action = new EDynArray( Tools.field( temp, EDynArray.AT_VM, 1, 
					( DATA_KEY.vm_pos - 1 ) ) );
				data = new EDynArray( Tools.field( temp, EDynArray.AT_VM, 
					DATA_KEY.vm_pos, count ) );
				temp = null;
				type = action.toString( TYPE_KEY );
				// Unknown types are skipped silently and leave abort unchanged.
				if ( type.equals( "UT.AUTH" ) )
				{
					abort = authorizeAction( parent, action, data, resps, 
						is_last );
				}
				else if ( type.equals( "CONFIRM" ) )
				{
					abort = confirmAction( parent, action, data, resps, 
						is_last );
				}
				else if ( type.equals( "PROMPT" ) )
				{
					abort = promptAction( parent, action, data, resps, 
						is_last );
				}
				else if ( type.equals( "MESSAGE" ) )
				{
					abort = messageAction( parent, action, data, resps, 
						is_last );
				}
				else if ( type.equals( "TABLE" ) )
				{
					abort = menuTableAction( parent, action, data, resps, 
						is_last );
				}
				else if ( type.equals( "UET.ABC" ) )
				{
					abort = eventAction( parent, action, data, resps, 
						is_last );
				}
				else if ( type.equals( "REMINDER" ) )
				{
					abort = reminderAction( parent, action, data, resps, 
						is_last );
				}
				else if ( type.equals( "FREEFORM" ) )
				{
					abort = textAreaAction( parent, action, data, resps,
						is_last );
				}
				else if ( type.equals( NEW_ZIPCODE ) )
				{
					abort = createNewZipCode( parent, action, data, resps,
						is_last );
				}
			}
			return abort;
		}
		
		public static boolean createNewZipCode(
			final ContentPane	parent,
			final EDynArray	action,
			final EDynArray	data,
			final EDynArray	resps,
			final boolean		is_last )
		{
			String zipcode = Zip4Tools.createNewZipCode( parent );
			appendResponse( resps, action, zipcode );
			// Always aborts, so no later action runs after a new zip code is entered.
			return true;
		}
	}
}
